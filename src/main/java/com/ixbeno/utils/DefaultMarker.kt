/*
 * A singleton event with no data, usable wherever an IEvent is expected.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent

object DefaultMarker : IEvent
