/*
 * The upper age bound, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class MaxAgeChangeMutation(val value: Int) : IMutation, IEvent
