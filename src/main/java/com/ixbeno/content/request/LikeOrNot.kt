/*
 * Sends a target user id to the follow_or_cancel API and reads the reply as IsLike.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IsLike

/**
 * 用户关注或者取消关注
 */
data class LikeOrNot(val to_user_id: String) : RequestModel<IsLike>() {
    override val api_name: String = "follow_or_cancel"
    override fun response(): Class<IsLike> = IsLike::class.java
}
