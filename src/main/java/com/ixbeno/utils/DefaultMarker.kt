package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2

/**
 * A single shared instance, so comparing by identity is reliable.
 */
object DefaultMarker : f_2
