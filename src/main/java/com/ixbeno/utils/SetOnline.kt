package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2

/**
 * The online value is stored as the given String, unparsed.
 */
data class SetOnline(val online: String) : i_2, f_2
