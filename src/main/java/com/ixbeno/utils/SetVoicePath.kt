/*
 * A voice file path, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetVoicePath(val path: String) : IMutation, IEvent
