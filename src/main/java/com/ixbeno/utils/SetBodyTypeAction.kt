/*
 * The picked body type, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetBodyTypeAction(val bodyType: String) : IMutation, IEvent
