/*
 * The picked looking-for answer, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetLookingForAction(val lookingFor: String) : IMutation, IEvent
