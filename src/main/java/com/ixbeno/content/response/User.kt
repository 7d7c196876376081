package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * The signed-in user. Flags are strings: is_vip "1"; is_verify "0" none, "1" pending, "2"
 * verified, "3" rejected; is_certified "2" passed review, "3" voted out; vip_expiry_date in
 * seconds. e_mail, sudy, rong_token, third_user_id and platform are only in old saved users.
 */
data class User(
    var user_id: String = "",
    var type: String = "",
    var sex: String = "",
    var token: String = "",
    var realname: String = "",
    var avatar: String = "",
    var email: String = "",
    var e_mail: String = "",
    var third_user_id: String? = null,
    var platform: String? = null,
    var sudy: String = "",
    var rong_token: String? = null,
    var is_certified: String = "0",
    var is_certified_email: String = "0",
    var is_verify: String = "0",
    var verify_type: String = "",
    var is_vip: String = "0",
    var vip_expiry_date: String = "",
    var change_beauty_verify_state: String = "0",
    var beauty_verify_is_disabled: String = "0",
    var companion_status: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var country: String = "",
    var state: String = "",
    var city: String = "",
    var net_assets: String = "",
    var education: String = "",
    var sex_filter: String = ""
) : BaseContent() {
    fun isVip(): Boolean = is_vip == "1"

    /** Type "d" is a daddy account, "b" a baby one. */
    fun isDaddy(): Boolean = type == "d"
}
