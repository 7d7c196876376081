package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2

/**
 * Equality follows SudyAddress's own equals on the wrapped value.
 */
data class SetAddressValue(val value: SudyAddress) : i_2, f_2
