package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2

/**
 * Height is an Int here; SetHeightString carries the text form instead.
 */
data class SetHeight(val height: Int) : i_2, f_2
