package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The tap-it filter's distance in km. */
data class DistanceEvent(val value: Int) : IMutation, IEvent
