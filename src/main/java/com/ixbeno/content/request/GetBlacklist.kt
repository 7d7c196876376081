package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.VisitorUser

/** The users the signed-in user has blocked, by page. */
class GetBlacklist : ListRequestModel<VisitorUser>() {

    override val api_name: String = "get_blacklist"

    override fun responseItem(): Class<VisitorUser> = VisitorUser::class.java

    override fun lastMark(data: VisitorUser): String? = null
}
