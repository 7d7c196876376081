/*
 * Pages the coin price list; while signed out, nothing is sent and nothing answers.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetCoinPriceList
import com.ixbeno.content.response.CoinPrice
import com.ixbeno.network.base.BaseListRequest

class CoinPriceRequest : BaseListRequest<CoinPrice>(GetCoinPriceList()) {

    override val isRequireLogin = true
}
