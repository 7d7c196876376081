package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * type "answer_like" or "answer_dislike" (taking a like back).
 */
data class LikeAnswer(val answer_id: String, val type: String) : RequestModel<Success>() {

    override val api_name: String = "like_answer"

    override fun response(): Class<Success> = Success::class.java
}
