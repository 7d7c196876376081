package com.ixbeno.network.request.purchase

import com.ixbeno.content.request.GetSuperLikePriceList
import com.ixbeno.content.response.SuperLikePrice
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.just
import io.reactivex.Observable

/** The super like packs on sale: loaded at start, then read from the cache. */
object SuperLikePriceRequest : BaseRequest2<SuperLikePrice> {

    // A fresh model each time, so the request carries the session of the moment.
    private fun list() = BaseListRequest(GetSuperLikePriceList())

    override fun requestList(refresh: Boolean?): Observable<List<SuperLikePrice>> = list().requestList(true).catchError(false)

    override fun readListFromCache(): List<SuperLikePrice> = list().readListFromCache()

    /** The kept packs, or the server's when none are kept yet. */
    fun getSuperLikePrices(): Observable<List<SuperLikePrice>> = readListFromCache().takeIf { it.isNotEmpty() }?.just() ?: requestList()
}
