package com.ixbeno.ui.meetup

/** The place a meetup is posted from, as the geocoder names it; parts it does not know are null. */
data class PlaceAddress(
    val country: String?,
    val administrativeArea: String?,
    val locality: String?
) {
    /** Without a country or region the place is unknown, whatever the locality says. */
    val isUnknown: Boolean get() = country.isNullOrBlank() && administrativeArea.isNullOrBlank()

    /** The known parts from the nearest out, e.g. "Austin, Texas, United States". */
    val displayText: String get() = listOf(locality, administrativeArea, country).filterNot { it.isNullOrBlank() }.joinToString(", ")
}
