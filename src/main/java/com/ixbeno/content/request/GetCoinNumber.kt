/*
 * Parameterless request for the "get_coin_number" call; its CoinNumber reply type is also what
 * PayOrder returns.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.CoinNumber

/** The signed-in user's coin balance. */
class GetCoinNumber : RequestModel<CoinNumber>() {

    override val api_name: String = "get_coin_number"

    override fun response(): Class<CoinNumber> = CoinNumber::class.java
}
