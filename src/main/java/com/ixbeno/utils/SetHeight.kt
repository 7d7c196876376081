/*
 * Mutation and event carrying an integer height; equality compares height alone.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetHeight(val height: Int) : IMutation, IEvent
