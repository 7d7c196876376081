package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.content.response.PushUser

/**
 * A recommend tab: type is the tab's code.
 */
data class GetFindList(val type: String) : ListRequestModel<PushUser>() {

    override val api_name: String = "get_find_list"

    /** The user's find filter, sent with each page (the nearby page follows it). */
    var filter: SudyFilterModel? = null

    /** Each type has its own cache. */
    override val key: String
        get() = super.key + type

    override fun responseItem(): Class<PushUser> = PushUser::class.java

    override fun lastMark(data: PushUser): String? = null
}
