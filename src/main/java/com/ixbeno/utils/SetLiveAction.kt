/*
 * The picked live status, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetLiveAction(val live: String) : IMutation, IEvent
