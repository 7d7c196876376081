package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Moments

/**
 * One moment with all its comments.
 */
data class GetMomentDetail(val moment_id: String) : RequestModel<Moments>() {

    override val api_name: String = "get_moment_detail"

    /** Each moment has its own cache. */
    override val key: String
        get() = super.key + moment_id

    override fun response(): Class<Moments> = Moments::class.java
}
