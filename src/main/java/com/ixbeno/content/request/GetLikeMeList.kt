package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.VisitorUser

/** The users who liked the signed-in user, newest first, by page. */
class GetLikeMeList : ListRequestModel<VisitorUser>() {

    override val api_name: String = "get_like_me_list"

    override fun responseItem(): Class<VisitorUser> = VisitorUser::class.java

    override fun lastMark(data: VisitorUser): String? = null
}
