package com.ixbeno.utils

/** A profile-related switch changed; enabled tells its new state. */
data class FlagHolder(val enabled: Boolean)
