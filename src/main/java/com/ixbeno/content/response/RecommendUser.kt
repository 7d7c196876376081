package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A user in the hot list, with whether the signed-in user follows them and whether both like each other. */
data class RecommendUser(
    var user_id: String = "",
    var realname: String = "",
    var avatar: String = "",
    var birthday_timestamp: String = "",
    var city: String = "",
    var state: String = "",
    var country: String = "",
    var occupation: String = "",
    var contact_info_type: String = "",
    var images_count: String = "0",
    var video_count: String = "0",
    var audio_count: String = "0",
    var is_vip: String = "0",
    var is_verify: String = "0",
    var verify_type: String = "",
    var is_follow: String = "0",
    var is_like_each_other: String = "0"
) : BaseContent() {
    fun age(): Int = ageFrom(birthday_timestamp)
}
