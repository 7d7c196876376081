package com.ixbeno.utils

/** The user type changed, so user lists reload. */
object RefreshEvent
