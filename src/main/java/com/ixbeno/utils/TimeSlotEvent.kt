package com.ixbeno.utils

/** Available hours picked; end may be 25..48 for the next day. */
data class TimeSlotEvent(val start: Int, val end: Int)
