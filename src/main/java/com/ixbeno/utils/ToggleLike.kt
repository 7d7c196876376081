package com.ixbeno.utils

import com.adgvcxz.IMutation

/**
 * A mutation: the like state towards userId becomes isLike.
 */
data class ToggleLike(val userId: String, val isLike: Boolean) : IMutation
