package com.ixbeno.utils

/** The user with this id was blocked. */
data class BlockUser(val user: String)
