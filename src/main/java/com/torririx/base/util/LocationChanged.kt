package com.torririx.base.util

import com.torririx.base.geo.LatLng

/** A new fix of the device's location. */
data class LocationChanged(val location: LatLng)
