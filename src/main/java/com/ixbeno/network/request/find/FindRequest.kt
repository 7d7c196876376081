package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetFindList
import com.ixbeno.content.response.PushUser
import com.ixbeno.network.base.BaseListRequest

/** One recommend tab; [type] is the tab's code. */
class FindRequest(type: String) : BaseListRequest<PushUser>(GetFindList(type)) {

    override val isRequireLogin = true
}
