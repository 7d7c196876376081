package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * create_time is the paging mark. is_deleted is set locally for moments the user hid. type "d" is
 * a daddy's moment; flags are "1"/"0", is_verify "2" verified.
 */
data class Moments(
    var moment_id: String = "",
    var create_time: String = "",
    var user_id: String = "",
    var avatar: String = "",
    var type: String = "",
    var realname: String = "",
    var is_vip: String = "0",
    var is_verify: String = "0",
    var birthday_timestamp: String = "",
    var city: String = "",
    var content: String = "",
    var images: List<String> = emptyList(),
    var distance: String = "",
    var comments_count: String = "0",
    var is_like: String = "0",
    var likes_count: String = "0",
    var is_top: String = "0",
    var location: String = "",
    var video_url: String = "",
    var can_see_video: String = "0",
    var is_recommend: String = "0",
    var hash_tag_id: String = "",
    var hash_tag: String = "",
    var final_comments: List<MomentsComment> = emptyList(),
    var is_deleted: Boolean = false
) : BaseContent()
