/*
 * Carries an answer's text for one talk, with the anonymity flag, as the submit_answer call; the
 * reply type is SubmitAnswerResult.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.SubmitAnswerResult

/**
 * is_anonymous "1" hides who answered.
 */
data class SubmitAnswer(
    val talk_id: String,
    val content: String,
    val is_anonymous: String
) : RequestModel<SubmitAnswerResult>() {

    override val api_name: String = "submit_answer"

    override fun response(): Class<SubmitAnswerResult> = SubmitAnswerResult::class.java
}
