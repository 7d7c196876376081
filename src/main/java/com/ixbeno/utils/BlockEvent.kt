package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** Switches an item's blocked/selected flag. */
data class BlockEvent(val enabled: Boolean) : IMutation, IEvent
