package com.ixbeno.utils

/** A location to send in chat was picked; url is its map image. */
data class LocationMessageSelected(val latitude: Double, val longitude: Double, val poi: String, val url: String)
