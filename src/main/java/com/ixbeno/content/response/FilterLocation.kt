package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** How many users live in the user's own country, state and city. */
data class FilterLocation(
    var user_count_country: String = "",
    var user_count_state: String = "",
    var user_count_city: String = ""
) : BaseContent()
