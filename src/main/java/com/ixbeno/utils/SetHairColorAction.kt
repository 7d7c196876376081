/*
 * The picked hair color, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetHairColorAction(val hairColor: String) : IMutation, IEvent
