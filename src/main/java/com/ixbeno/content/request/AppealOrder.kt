package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * An appeal on a companion order, for the server to review: type "0" is sent from a confirmed
 * order, "1" from a finished one; content is what the user says went wrong.
 */
data class AppealOrder(val order_id: String, val type: String, val content: String) : RequestModel<Success>() {

    override val api_name: String = "appeal_order"

    override fun response(): Class<Success> = Success::class.java
}
