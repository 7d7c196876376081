package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A story: a short video (video_url, its size in pixels) with its cover image and an optional
 * text; its author's name and avatar, and is_like "1" when the viewer liked it.
 */
data class Story(
    var story_id: String = "",
    var user_id: String = "",
    var video_url: String = "",
    var image_url: String = "",
    var text: String = "",
    var create_time: String = "",
    var width: String = "",
    var height: String = "",
    var avatar: String = "",
    var username: String = "",
    var is_like: String = "0"
) : BaseContent()
