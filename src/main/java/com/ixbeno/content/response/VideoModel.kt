/*
 * A recorded video as the server sends it: id, link, frame image and length, all strings.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class VideoModel(
    var video_id: String = "",
    var video_url: String = "",
    var video_frame_image: String = "",
    var video_length: String = ""
) : BaseContent()
