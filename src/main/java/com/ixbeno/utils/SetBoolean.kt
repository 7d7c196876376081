package com.ixbeno.utils

/** Whether messages to the viewed profile are blocked. */
data class SetBoolean(val value: Boolean)
