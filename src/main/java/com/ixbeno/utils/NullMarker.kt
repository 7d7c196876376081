/*
 * Another dataless singleton event, told apart from DefaultMarker by identity.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent

object NullMarker : IEvent
