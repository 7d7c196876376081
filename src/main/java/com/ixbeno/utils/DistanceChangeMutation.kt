package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The filter distance in km. */
data class DistanceChangeMutation(val value: Int) : IMutation, IEvent
