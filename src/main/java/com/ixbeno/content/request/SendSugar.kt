package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.CoinNumber

/**
 * Sends one sugar (gift) of the catalogue, paid with coins; the reply is the coin balance left.
 */
data class SendSugar(val to_user_id: String, val sugar_id: String) : RequestModel<CoinNumber>() {

    override val api_name: String = "send_sugar"

    override fun response(): Class<CoinNumber> = CoinNumber::class.java
}
