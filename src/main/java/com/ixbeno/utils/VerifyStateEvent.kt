package com.ixbeno.utils

/** The user's verification state changed. */
object VerifyStateEvent
