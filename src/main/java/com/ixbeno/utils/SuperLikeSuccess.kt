package com.ixbeno.utils

/** A super like to userId was sent. */
data class SuperLikeSuccess(val userId: String)
