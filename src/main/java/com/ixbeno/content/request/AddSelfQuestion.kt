/*
 * Sends a list of SelfQuestion entries under api_name "add_self_question"; the reply parses as
 * Success, and equality compares only self_questions.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.content.response.Success

data class AddSelfQuestion(val self_questions: List<SelfQuestion>) : RequestModel<Success>() {

    override val api_name: String = "add_self_question"

    override fun response(): Class<Success> = Success::class.java
}
