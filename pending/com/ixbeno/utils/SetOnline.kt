package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2

/**
 * The online value is stored as the given String, unparsed.
 */
data class SetOnline(val online: String) : i_2, f_2
