package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.VideoModel

/**
 * Sent with the parts "video" and "frame_image"; is_post_moment "1" also posts the video to moments.
 */
data class UploadVideo(val video_length: String, val is_post_moment: String) : RequestModel<VideoModel>() {

    override val api_name: String = "upload_video"

    override fun response(): Class<VideoModel> = VideoModel::class.java
}
