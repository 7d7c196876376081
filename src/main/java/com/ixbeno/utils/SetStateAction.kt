/*
 * The picked state, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetStateAction(val state: String) : IMutation, IEvent
