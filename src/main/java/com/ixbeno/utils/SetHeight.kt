package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2

/**
 * Height is an Int here; SetHeightString carries the text form instead.
 */
data class SetHeight(val height: Int) : i_2, f_2
