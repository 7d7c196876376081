package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.MomentsComment

/**
 * to_user_id: the user the comment answers (the moment's author for a first comment).
 */
data class CommentMoments(
    val moment_id: String,
    val content: String,
    val to_user_id: String
) : RequestModel<MomentsComment>() {

    override val api_name: String = "comment_moments"

    override fun response(): Class<MomentsComment> = MomentsComment::class.java
}
