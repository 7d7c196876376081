package com.ixbeno.utils

/** Credentials typed in the login window. */
data class EmailLogin(val email: String, val password: String)
