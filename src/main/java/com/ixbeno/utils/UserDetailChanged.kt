package com.ixbeno.utils

/** The cached detail of userId changed. */
data class UserDetailChanged(val userId: String)
