package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetUserPush
import com.ixbeno.content.response.PushUser
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import io.reactivex.Observable

/**
 * The groups of users pushed into the hot list, as (group type, users); each group is its own
 * request with its own cache, and an empty group is left out.
 */
class UserPushRequest : BaseRequest2<Pair<String, List<PushUser>>> {

    val requests = listOf("1", "2", "3", "4").associateWith { GetUserPush(it) }

    override fun requestList(refresh: Boolean?): Observable<List<Pair<String, List<PushUser>>>> =
        Observable.fromIterable(requests.entries)
            .concatMap { (type, model) -> BaseListRequest(model).requestList(true).map { type to it } }
            .filter { it.second.isNotEmpty() }
            .toList().toObservable()

    override fun readListFromCache(): List<Pair<String, List<PushUser>>> =
        requests.map { (type, model) -> type to BaseListRequest(model).readListFromCache() }.filter { it.second.isNotEmpty() }
}
