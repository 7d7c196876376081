/*
 * The picked eye color, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetEyeColorAction(val eyeColor: String) : IMutation, IEvent
