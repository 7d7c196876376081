/*
 * The picked children answer, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetChildrenAction(val children: String) : IMutation, IEvent
