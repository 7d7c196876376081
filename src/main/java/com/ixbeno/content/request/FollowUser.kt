/*
 * Request for the "follow_user" call, sharing the IsLike reply type with LikeUser; both take
 * to_user_id and a string type code.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IsLike

/**
 * type "1" follows, "2" unfollows; the reply has is_follow.
 */
data class FollowUser(val to_user_id: String, val type: String) : RequestModel<IsLike>() {

    override val api_name: String = "follow_user"

    override fun response(): Class<IsLike> = IsLike::class.java
}
