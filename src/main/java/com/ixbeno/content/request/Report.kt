package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * type "user", "moment", "story" or "answer" tells which id is reported; reasons are the checked
 * reasons joined by ", ". Sent as an upload with the photos under "img[]".
 */
data class Report(
    val to_user_id: String,
    val moment_id: String,
    val type: String,
    val reasons: String,
    val content: String,
    val story_id: String = "",
    val answer_id: String = ""
) : RequestModel<Success>() {

    override val api_name: String = "report"

    override fun response(): Class<Success> = Success::class.java
}
