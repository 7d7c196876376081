/*
 * The picked smoking answer, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetSmokingAction(val smoking: String) : IMutation, IEvent
