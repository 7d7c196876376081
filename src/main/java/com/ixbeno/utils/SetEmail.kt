package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2

/**
 * Data class: equality compares email.
 */
data class SetEmail(val email: String) : i_2, f_2
