package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.VisitorUser

/**
 * Who viewed the profile; the reply also has "count", their number.
 */
class GetVisitorList : ListRequestModel<VisitorUser>() {

    override val api_name: String = "get_visitor_list"

    override fun responseItem(): Class<VisitorUser> = VisitorUser::class.java

    override fun lastMark(data: VisitorUser): String? = null
}
