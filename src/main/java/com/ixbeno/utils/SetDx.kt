package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * Equality covers both dx and userId.
 */
data class SetDx(val dx: Int, val userId: String) : i_2
