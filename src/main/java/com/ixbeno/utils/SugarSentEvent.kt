package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.ixbeno.content.response.Sugar

/** A sugar was sent to userId. */
data class SugarSentEvent(val userId: String, val sugar: Sugar) : IEvent
