package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A companion (chat service) user. birthday_timestamp is in seconds and gives the age.
 */
data class Companion(
    var user_id: String = "",
    var avatar: String = "",
    var realname: String = "",
    var birthday_timestamp: String = "",
    var voice: Voice = Voice(),
    var status: String = ""
) : BaseContent() {
    fun age(): Int = ageFrom(birthday_timestamp)
}
