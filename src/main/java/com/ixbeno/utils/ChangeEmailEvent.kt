package com.ixbeno.utils

/** The account email was changed to email. */
data class ChangeEmailEvent(val email: String)
