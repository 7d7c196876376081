package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.CoinNumber

/**
 * The coins held for the order go back; the reply is the balance.
 */
data class CancelOrder(val order_id: String) : RequestModel<CoinNumber>() {

    override val api_name: String = "cancel_order"

    override fun response(): Class<CoinNumber> = CoinNumber::class.java
}
