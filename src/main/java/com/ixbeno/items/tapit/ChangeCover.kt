package com.ixbeno.items.tapit

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The card of [userId] shows [cover] as its big photo. */
data class ChangeCover(val userId: String, val cover: String) : IEvent, IMutation
