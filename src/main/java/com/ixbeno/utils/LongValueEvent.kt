package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The picked birthday, in epoch milliseconds. */
data class LongValueEvent(val value: Long) : IMutation, IEvent
