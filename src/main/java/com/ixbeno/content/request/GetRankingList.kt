package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.RankingUser

/**
 * type "1" most sugars received, "2" most coins spent.
 */
data class GetRankingList(val type: String) : ListRequestModel<RankingUser>() {

    override val api_name: String = "get_ranking_list"

    /** Each type has its own cache. */
    override val key: String
        get() = super.key + type

    override fun responseItem(): Class<RankingUser> = RankingUser::class.java

    override fun lastMark(data: RankingUser): String? = null
}
