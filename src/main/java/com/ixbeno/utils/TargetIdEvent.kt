package com.ixbeno.utils

/** The conversation with targetId is open. */
data class TargetIdEvent(val targetId: String)
