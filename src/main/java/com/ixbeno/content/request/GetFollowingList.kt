/*
 * List request for the "get_following_list" call; items are typed as FollowMeUser, the same type
 * GetFollowMeList uses, and lastMark is always null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.FollowMeUser

/**
 * The users the user follows.
 */
class GetFollowingList : ListRequestModel<FollowMeUser>() {

    override val api_name: String = "get_following_list"

    override fun responseItem(): Class<FollowMeUser> = FollowMeUser::class.java

    override fun lastMark(data: FollowMeUser): String? = null
}
