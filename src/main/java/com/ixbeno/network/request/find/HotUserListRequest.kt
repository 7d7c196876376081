package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetHotUserList
import com.ixbeno.content.response.RecommendUser
import com.ixbeno.network.base.BaseListRequest

class HotUserListRequest : BaseListRequest<RecommendUser>(GetHotUserList()) {

    override val isRequireLogin = true
}
