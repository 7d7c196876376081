package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IsLike

/**
 * type "1" likes, "2" passes (or takes a like back); the reply has is_like.
 */
data class LikeUser(val to_user_id: String, val type: String) : RequestModel<IsLike>() {

    override val api_name: String = "like_user"

    override fun response(): Class<IsLike> = IsLike::class.java
}
