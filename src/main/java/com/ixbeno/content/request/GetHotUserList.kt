/*
 * List request for the "get_hot_user_list" call, typed to RecommendUser items; filter stays null
 * until a caller sets it, and the key is not overridden.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.content.response.RecommendUser

class GetHotUserList : ListRequestModel<RecommendUser>() {

    override val api_name: String = "get_hot_user_list"

    /** The user's find filter, sent with each page. */
    var filter: SudyFilterModel? = null

    override fun responseItem(): Class<RecommendUser> = RecommendUser::class.java

    override fun lastMark(data: RecommendUser): String? = null
}
