package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A companion chat order; type "0" text, "1" voice, "2" video; cost in coins. */
data class Order(
    var user_id: String = "",
    var create_time: String = "",
    var type: String = "",
    var cost: String = ""
) : BaseContent()
