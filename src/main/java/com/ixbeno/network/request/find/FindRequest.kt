/*
 * Pages one recommend tab, setting the saved find filter on the request model before each page.
 */
package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetFindList
import com.ixbeno.content.response.PushUser
import com.ixbeno.network.base.BaseListRequest
import io.reactivex.Observable

/** One recommend tab; [type] is the tab's code. */
class FindRequest(type: String, private val request: GetFindList = GetFindList(type)) : BaseListRequest<PushUser>(request) {

    override val isRequireLogin = true

    override fun requestList(refresh: Boolean?): Observable<List<PushUser>> {
        // Read again on every call, so a filter changed since the last page goes out with the next
        // one.
        request.filter = savedFindFilter()
        return super.requestList(refresh)
    }
}
