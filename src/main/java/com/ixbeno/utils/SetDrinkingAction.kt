/*
 * The picked drinking answer, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetDrinkingAction(val drinking: String) : IMutation, IEvent
