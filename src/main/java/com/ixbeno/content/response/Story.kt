package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A story: a short video (video_url) with its cover image and an optional text. */
data class Story(
    var story_id: String = "",
    var user_id: String = "",
    var video_url: String = "",
    var image_url: String = "",
    var text: String = "",
    var create_time: String = ""
) : BaseContent()
