/*
 * The picked city, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetCity(val city: String) : IMutation, IEvent
