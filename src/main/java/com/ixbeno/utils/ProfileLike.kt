package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * Equality and hashCode depend on userId alone; implements i_2 only.
 */
data class ProfileLike(val userId: String) : i_2
