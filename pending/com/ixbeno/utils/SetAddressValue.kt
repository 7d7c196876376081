package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2

/**
 * Equality follows AddressInfo's own equals on the wrapped value.
 */
data class SetAddressValue(val value: AddressInfo) : i_2, f_2
