package com.ixbeno.network.request.moments

import com.ixbeno.content.request.DeleteComment
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest

/** Deletes one of the signed-in user's comments (or a comment on one of their moments). */
class DeleteCommentRequest(commentId: String) : BaseRequest<Success>(DeleteComment(commentId)) {
    override val checkUser = true
}
