package com.ixbeno.network.request.purchase

import com.ixbeno.content.request.GetSugarList
import com.ixbeno.content.response.Sugar
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable

/** The sugar (gift) catalogue: loaded at start, then read from the cache by the screens. */
object SugarRequest : BaseRequest2<Sugar> {

    // A fresh model each time, so the request carries the session of the moment.
    private fun list() = BaseListRequest(GetSugarList())

    override fun requestList(refresh: Boolean?): Observable<List<Sugar>> = list().requestList(true).catchError(false)

    override fun readListFromCache(): List<Sugar> = list().readListFromCache()
}
