package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * The rest of a profile, as seen by the viewer. Relation flags (is_liked ...) are "1" for yes;
 * regist_date is in seconds and empty when hidden. The companion fields are missing for users
 * who offer no companion service.
 */
data class UserDetail(
    var image_urls: List<ImageUrl> = emptyList(),
    var beauty_img: String = "",
    var can_view_secret_info: String = "0",
    var video_id: String = "",
    var video_url: String = "",
    var video_frame_image: String = "",
    var video_length: String = "",
    var voice_id: String = "",
    var voice_url: String = "",
    var voice_length: String = "",
    var companion_voice: String? = null,
    var companion_voice_length: String? = null,
    var companion_language: String? = null,
    var companion_services: List<Service>? = null,
    var is_follow: String = "0",
    var is_liked: String = "0",
    var is_super_liked: String = "0",
    var is_like_me: String = "0",
    var is_super_like_me: String = "0",
    var sugar_count: String = "0",
    var sugar_increase_last_three_days: String = "0",
    var sugar_detail: List<SugarDetail> = emptyList(),
    var cost_coins_count: String = "0",
    var sugar_send_last_three_days: String = "0",
    var sugar_send_detail: List<SugarDetail> = emptyList(),
    var ideal_date: String = "",
    var looking_for: String = "",
    var contact_info: List<ContactInfo> = emptyList(),
    var can_view_contact_info: String = "0",
    var regist_date: String = "",
    var self_questions: List<SelfQuestion> = emptyList()
) : BaseContent()
