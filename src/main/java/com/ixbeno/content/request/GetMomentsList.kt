package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Moments

/**
 * A moments feed: type "1" newest, "2" nearby, "3" hot, "4" the moments of to_user_id. Pages by
 * the id of the last moment shown.
 */
data class GetMomentsList(val type: String, val to_user_id: String = "") : ListRequestModel<Moments>() {

    override val api_name: String = "get_moments_list"

    /** Each feed has its own cache. */
    override val key: String
        get() = super.key + type + to_user_id

    override fun responseItem(): Class<Moments> = Moments::class.java

    override fun lastMark(data: Moments): String = data.moment_id

    companion object {
        fun user(id: String) = GetMomentsList("4", id)
    }
}
