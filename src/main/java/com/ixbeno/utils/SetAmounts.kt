package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * The empty default allows SetAmounts() without an amounts value.
 */
data class SetAmounts(val amounts: String = "") : i_2
