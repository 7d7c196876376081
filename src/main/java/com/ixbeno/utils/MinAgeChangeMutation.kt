/*
 * The lower age bound, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class MinAgeChangeMutation(val value: Int) : IMutation, IEvent
