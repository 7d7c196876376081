package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2

/**
 * Data class, so two instances with the same isFilter value are equal.
 */
data class FilterContact(val isFilter: Boolean) : i_2, f_2
