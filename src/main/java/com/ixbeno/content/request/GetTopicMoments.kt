/*
 * Requests moments for one topic, 20 by default, parsed as Moments and cached under a key ending
 * in topic_id.
 */
package com.ixbeno.content.request

import com.ixbeno.UserService
import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Moments

/**
 * type_wanted is "b" for a type D caller, otherwise "d".
 */
data class GetTopicMoments(
    val topic_id: String,
    val type: String = UserService.getUser()?.type ?: "",
    val type_wanted: String = if (UserService.isTypeD()) "b" else "d",
    val limit: String = "20"
) : ListRequestModel<Moments>() {

    override val api_name: String = "get_topic_moments"

    override val key: String = super.key + topic_id

    override fun responseItem(): Class<Moments> = Moments::class.java

    /**
     * Marks come from create_time.
     */
    override fun lastMark(data: Moments): String = data.create_time

}
