package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2

/**
 * Singleton with no data; compare by identity.
 */
object NullMarker : f_2
