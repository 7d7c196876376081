package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A profile visitor. birthday_timestamp is in seconds and gives the age. */
data class VisitorUser(
    var user_id: String = "",
    var type: String = "",
    var realname: String = "",
    var avatar: String = "",
    var birthday_timestamp: String = "",
    var net_assets: String = "",
    var is_verify: String = "0",
    var is_vip: String = "0"
) : BaseContent() {
    fun age(): Int = ageFrom(birthday_timestamp)
}
