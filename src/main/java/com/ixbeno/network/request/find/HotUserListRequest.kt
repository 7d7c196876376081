/*
 * Pages the hot users, setting the latest saved find filter before each page.
 */
package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetHotUserList
import com.ixbeno.content.response.RecommendUser
import com.ixbeno.network.base.BaseListRequest
import io.reactivex.Observable

class HotUserListRequest(private val request: GetHotUserList = GetHotUserList()) : BaseListRequest<RecommendUser>(request) {

    override val isRequireLogin = true

    override fun requestList(refresh: Boolean?): Observable<List<RecommendUser>> {
        // Set on the same model that BaseListRequest sends, so the next page carries the current
        // filter.
        request.filter = savedFindFilter()
        return super.requestList(refresh)
    }
}
