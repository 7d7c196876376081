/*
 * Carries a filter on or off flag, usable both as a mutation and as an event.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

data class FilterContact(val isFilter: Boolean) : IMutation, IEvent
