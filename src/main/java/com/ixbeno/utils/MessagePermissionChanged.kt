package com.ixbeno.utils

/** The message permission towards userId changed. */
data class MessagePermissionChanged(val userId: String)
