/*
 * The picked country, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetCountryAction(val country: String) : IMutation, IEvent
