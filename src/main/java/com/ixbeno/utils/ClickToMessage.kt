package com.ixbeno.utils

/** A "message" prompt was tapped on a profile. */
object ClickToMessage
