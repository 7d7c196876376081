package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A companion chat order; type "0" text, "1" voice, "2" video; cost in coins. status and
 * appeal_status are the server's codes, time the duration code (see ItemOrderView).
 */
data class Order(
    var user_id: String = "",
    var order_id: String = "",
    var avatar: String = "",
    var realname: String = "",
    var time: String = "",
    var status: String = "",
    var appeal_status: String = "",
    var create_time: String = "",
    var type: String = "",
    var cost: String = ""
) : BaseContent()
