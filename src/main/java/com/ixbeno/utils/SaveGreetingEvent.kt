/*
 * A mutation carrying the greeting text to save.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SaveGreetingEvent(val greeting: String) : IMutation
