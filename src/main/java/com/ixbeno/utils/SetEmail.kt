/*
 * An email value usable both as a mutation and as an event.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetEmail(val email: String) : IMutation, IEvent
