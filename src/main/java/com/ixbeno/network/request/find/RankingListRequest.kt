package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetRankingList
import com.ixbeno.content.response.RankingUser
import com.ixbeno.network.base.BaseListRequest

/** A ranking: [type] "1" most sugars received, "2" most coins spent. */
class RankingListRequest(type: String) : BaseListRequest<RankingUser>(GetRankingList(type)) {

    override val isRequireLogin = true
}
