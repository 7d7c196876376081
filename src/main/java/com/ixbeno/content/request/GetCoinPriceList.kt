/*
 * List request for the "get_coin_price_list" call; each item is typed as CoinPrice, and lastMark
 * yields null for every item.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.CoinPrice

class GetCoinPriceList : ListRequestModel<CoinPrice>() {

    override val api_name: String = "get_coin_price_list"

    override fun responseItem(): Class<CoinPrice> = CoinPrice::class.java

    override fun lastMark(data: CoinPrice): String? = null
}
