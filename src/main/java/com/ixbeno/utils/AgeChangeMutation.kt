package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The filter's upper age. */
data class AgeChangeMutation(val value: Int) : IMutation, IEvent
