package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The registration page now shown. */
data class SetIndex(val index: Int) : IMutation, IEvent
