package com.ixbeno.utils

import java.util.Locale

/** The places a member can choose from. */
object AddressManager {
    private var countries = emptyList<String>()

    /** Reads every country's name, in the device's language, once at start. */
    fun load() {
        countries = Locale.getISOCountries().map { Locale("", it).displayCountry }.sorted()
    }

    fun countries(): List<String> {
        if (countries.isEmpty()) load()
        return countries
    }

    // No table of states or cities is at hand, so a country is the finest place to pick.
    fun states(country: String) = emptyList<String>()

    fun cities(country: String, state: String) = emptyList<String>()
}
