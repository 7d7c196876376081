package com.ixbeno.utils

/** The account email was verified. */
object VerifyEmailEvent
