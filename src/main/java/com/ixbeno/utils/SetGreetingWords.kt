/*
 * The greeting words typed, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetGreetingWords(val greetingWords: String) : IMutation, IEvent
