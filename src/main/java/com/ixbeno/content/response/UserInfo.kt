package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A user row of the find and premium lists: PushUser's fields with the optional ones filled in.
 */
data class UserInfo(
    var audio_count: String = "0",
    var avatar: String = "",
    var birthday: String = "",
    var birthday_timestamp: String = "",
    var city: String = "",
    var contact_info_type: String = "",
    var country: String = "",
    var education: String = "",
    var greeting_words: String = "",
    var images_count: String = "0",
    var is_certified: String = "0",
    var is_certified_student: String = "0",
    var is_verify: String = "0",
    var is_vip: String = "0",
    var last_login_time: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var nearby: String = "",
    var net_assets: String = "",
    var occupation: String = "",
    var online_date: String = "",
    var realname: String = "",
    var sex: String = "",
    var signature: String = "",
    var state: String = "",
    var type: String = "",
    var user_id: String = "",
    var verify_type: String = "",
    var video_count: String = "0"
) : BaseContent()
