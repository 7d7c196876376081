/*
 * Online value as a string, usable both as a mutation and as an event.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetOnline(val online: String) : IMutation, IEvent
