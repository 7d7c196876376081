package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * height is a mutable String, defaulting to empty; mutation changes hashCode.
 */
data class SetHeightString(var height: String = "") : i_2
