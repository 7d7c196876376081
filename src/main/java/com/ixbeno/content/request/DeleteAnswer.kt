/*
 * Request for the "delete_answer" call, carrying one answer_id and typed to a Success reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class DeleteAnswer(val answer_id: String) : RequestModel<Success>() {

    override val api_name: String = "delete_answer"

    override fun response(): Class<Success> = Success::class.java
}
