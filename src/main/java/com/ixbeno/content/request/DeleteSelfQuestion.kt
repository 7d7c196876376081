/*
 * Request for the "delete_self_question" call; question_ids lets one request carry several ids,
 * with a Success reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class DeleteSelfQuestion(val question_ids: List<String>) : RequestModel<Success>() {

    override val api_name: String = "delete_self_question"

    override fun response(): Class<Success> = Success::class.java
}
