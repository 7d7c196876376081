package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.CoinNumber

/**
 * A store purchase of coins: its signature and original JSON, and the product bought.
 */
data class AndroidBuyCoins(
    val signature: String,
    val purchase_data: String,
    val item: String
) : RequestModel<CoinNumber>() {

    override val api_name: String = "android_buy_coins"

    override fun response(): Class<CoinNumber> = CoinNumber::class.java
}
