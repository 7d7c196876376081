package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetPremiumUsers
import com.ixbeno.content.response.UserInfo
import com.ixbeno.network.base.BaseListRequest
import io.reactivex.Observable

/** The VIP users ([premium]) or the others; [mapper] is applied to each user of a page. */
class PremiumUsersRequest(premium: Boolean, private val mapper: (UserInfo) -> UserInfo) :
    BaseListRequest<UserInfo>(GetPremiumUsers(if (premium) "1" else "0")) {

    override val isRequireLogin = true

    override fun requestList(refresh: Boolean?): Observable<List<UserInfo>> = super.requestList(refresh).map { it.map(mapper) }
}
