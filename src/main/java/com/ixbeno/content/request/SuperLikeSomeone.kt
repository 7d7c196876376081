package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.SuperLikeCount

/**
 * Uses one super like; content is the message sent with it.
 */
data class SuperLikeSomeone(val to_user_id: String, val content: String) : RequestModel<SuperLikeCount>() {

    override val api_name: String = "super_like_someone"

    override fun response(): Class<SuperLikeCount> = SuperLikeCount::class.java
}
