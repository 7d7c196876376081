package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** A distance picked for a filter (find or tap-it), in km. */
data class DistanceEvent(val value: Int) : IMutation, IEvent
