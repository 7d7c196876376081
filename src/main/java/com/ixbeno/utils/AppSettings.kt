package com.ixbeno.utils

/** The user's own settings (the tap-it filter) were saved: lists that follow them reload. */
object AppSettings
