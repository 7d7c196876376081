package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * The public part of a profile; type "b"/"d", is_verify "2" verified with verify_type
 * "baby_beautiful" or "daddy_income". birthday is yyyy-MM-dd; the other texts are the untranslated
 * values of their pick lists, language a comma list.
 */
data class UserProfile(
    var user_id: String = "",
    var type: String = "",
    var sex: String = "",
    var realname: String = "",
    var avatar: String = "",
    var is_vip: String = "0",
    var is_verify: String = "0",
    var verify_type: String = "",
    var signature: String = "",
    var sex_filter: String = "",
    var country: String = "",
    var state: String = "",
    var city: String = "",
    var birthday: String = "",
    var net_assets: String = "",
    var education: String = "",
    var occupation: String = "",
    var relationship: String = "",
    var height: String = "",
    var body_type: String = "",
    var eye_color: String = "",
    var hair_color: String = "",
    var ethnicity: String = "",
    var live_status: String = "",
    var children_count: String = "",
    var smoking: String = "",
    var drinking: String = "",
    var greeting_words: String = "",
    var language: String = ""
) : BaseContent() {
    fun isVip(): Boolean = is_vip == "1"

    /** The place line, e.g. "LA, CA, US"; empty parts are left out. */
    fun city(): String = listOf(city, state, country).filter { it.isNotEmpty() }.joinToString(", ")
}
