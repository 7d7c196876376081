package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/**
 * Equality follows SudyAddress's own equals on the wrapped value.
 */
data class SetAddressValue(val value: SudyAddress) : IMutation, IEvent
