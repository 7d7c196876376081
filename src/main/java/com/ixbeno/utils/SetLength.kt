package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** Voice length in seconds. */
data class SetLength(val length: Int) : IMutation, IEvent
