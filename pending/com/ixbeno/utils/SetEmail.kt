package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2

/**
 * Data class: equality compares email.
 */
data class SetEmail(val email: String) : i_2, f_2
