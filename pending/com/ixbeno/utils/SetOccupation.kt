package com.ixbeno.utils

import com.adgvcxz.i_2

/**
 * Occupation defaults to an empty string when omitted.
 */
data class SetOccupation(val occupation: String = "") : i_2
