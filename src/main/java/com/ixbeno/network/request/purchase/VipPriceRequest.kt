package com.ixbeno.network.request.purchase

import com.ixbeno.content.request.GetVipPriceList
import com.ixbeno.content.response.VipPrice
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.utils.pay.GooglePayAdapter
import com.ixbeno.utils.pay.VipPriceModel
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable

/**
 * The VIP plans on sale, with the store's price texts where the store answers: loaded at start,
 * then read from the cache by the VIP screens.
 */
object VipPriceRequest : BaseRequest2<VipPrice> {

    // A fresh model each time, so the request carries the session of the moment.
    private fun list() = BaseListRequest(GetVipPriceList())

    override fun requestList(refresh: Boolean?): Observable<List<VipPrice>> = list().requestList(true)
        .flatMap { GooglePayAdapter.getSubscriptionPrices(it) }
        .doOnNext { list().cacheKey().save(it) }
        .catchError(false)

    override fun readListFromCache(): List<VipPrice> = list().readListFromCache()

    /** The kept plans by their months (0 the trial). */
    fun planMap(): Map<Int, VipPriceModel> = readListFromCache().associate {
        (it.months.toIntOrNull() ?: 0) to VipPriceModel(
            id = it.price_id, item = it.price_id, title = it.months, save = it.save.toIntOrNull() ?: 0, totalPrice = it.price
        )
    }
}
