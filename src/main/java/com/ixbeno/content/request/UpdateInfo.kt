package com.ixbeno.content.request

import com.adgvcxz.IModel
import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.content.response.Success
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile

/**
 * The editable profile: sent to save it, and the edit screen's state meanwhile. Values are the
 * untranslated ones of the pick lists; language is a comma list.
 */
data class UpdateInfo(
    val realname: String = "",
    val birthday: String = "",
    val net_assets: String = "",
    val education: String = "",
    val occupation: String = "",
    val country: String = "",
    val state: String = "",
    val city: String = "",
    val relationship: String = "",
    val height: String = "",
    val body_type: String = "",
    val looking_for: String = "",
    val eye_color: String = "",
    val hair_color: String = "",
    val ethnicity: String = "",
    val live_status: String = "",
    val children_count: String = "",
    val smoking: String = "",
    val drinking: String = "",
    val greeting_words: String = "",
    val signature: String = "",
    val ideal_date: String = "",
    val language: String = "",
    /** Sent only once changed on the contact screen: null leaves the saved ones as they are. */
    val contact_info: List<ContactInfo>? = null
) : RequestModel<Success>(), IModel {

    /** The profile as it is saved now, so an unchanged screen compares equal to it. */
    constructor(profile: UserProfile, detail: UserDetail) : this(
        profile.realname, profile.birthday, profile.net_assets, profile.education, profile.occupation,
        profile.country, profile.state, profile.city, profile.relationship, profile.height, profile.body_type,
        detail.looking_for, profile.eye_color, profile.hair_color, profile.ethnicity, profile.live_status,
        profile.children_count, profile.smoking, profile.drinking, profile.greeting_words, profile.signature,
        detail.ideal_date, profile.language
    )

    override val api_name: String = "update_info"

    override fun response(): Class<Success> = Success::class.java
}
