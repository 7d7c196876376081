package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.CoinNumber

/**
 * The reply is the coin balance left.
 */
data class PayOrder(val order_id: String) : RequestModel<CoinNumber>() {

    override val api_name: String = "pay_order"

    override fun response(): Class<CoinNumber> = CoinNumber::class.java
}
