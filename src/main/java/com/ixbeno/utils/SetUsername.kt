/*
 * The typed username, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetUsername(val username: String) : IMutation, IEvent
