package com.ixbeno.content.other

/**
 * The saved find filter. online is a last-seen tag ("" any), an empty place part means any,
 * distance above 1000 km means no limit, contact "1" keeps only users with contact info.
 */
data class SudyFilterModel(
    var online: String = "",
    var country: String = "",
    var state: String = "",
    var city: String = "",
    var minAge: Int = 18,
    var maxAge: Int = 80,
    var distance: Int = 1010,
    var contact: String = "0"
)
