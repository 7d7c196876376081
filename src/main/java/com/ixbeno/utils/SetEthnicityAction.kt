/*
 * The picked ethnicity, usable as both event and mutation.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class SetEthnicityAction(val ethnicity: String) : IMutation, IEvent
