package com.ixbeno.utils

/** The user is sent back to login. */
object GoToLoginEvent
