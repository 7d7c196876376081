/*
 * A voice id, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetVoiceId(val id: String) : IMutation, IEvent
