package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2

/**
 * Data class, so two instances with the same isFilter value are equal.
 */
data class FilterContact(val isFilter: Boolean) : i_2, f_2
