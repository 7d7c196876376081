package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.FollowMeUser

/**
 * The users who follow the user; the reply also has "count", their number.
 */
class GetFollowMeList : ListRequestModel<FollowMeUser>() {

    override val api_name: String = "get_follow_me_list"

    override fun responseItem(): Class<FollowMeUser> = FollowMeUser::class.java

    override fun lastMark(data: FollowMeUser): String? = null
}
