package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A price a companion may offer: type "0" text, "1" voice, "2" video chat; duration "0" is per hour;
 * cost in coins. checked marks it chosen on the service screen.
 */
data class Service(
    var price_id: String = "",
    var type: String = "",
    var duration: String = "",
    var cost: String = "",
    var checked: Boolean = false
) : BaseContent()
