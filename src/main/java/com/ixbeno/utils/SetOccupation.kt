package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * Occupation defaults to an empty string when omitted.
 */
data class SetOccupation(val occupation: String = "") : i_2
