package com.ixbeno.utils

import com.adgvcxz.IMutation

/**
 * Equality and hashCode depend on userId alone; implements IMutation only.
 */
data class ProfileLike(val userId: String) : IMutation
