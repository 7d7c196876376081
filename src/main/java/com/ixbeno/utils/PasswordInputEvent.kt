/*
 * The typed password, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class PasswordInputEvent(val password: String) : IMutation, IEvent
