package com.torririx.base.geo

/** A place on the earth, in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
