package com.ixbeno.utils

import java.util.Locale

/** The places a member can choose from. */
object AddressManager {
    /** Every country's name in the device's language, sorted; read once by load(). */
    var countries: List<String> = emptyList()
        private set

    fun load() {
        countries = Locale.getISOCountries().map { Locale("", it).displayCountry }.sorted()
    }
}
