/*
 * Request for the "delete_comment" call, carrying one comment_id and typed to a Success reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class DeleteComment(val comment_id: String) : RequestModel<Success>() {

    override val api_name: String = "delete_comment"

    override fun response(): Class<Success> = Success::class.java
}
