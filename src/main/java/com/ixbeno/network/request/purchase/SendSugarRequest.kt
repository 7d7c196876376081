package com.ixbeno.network.request.purchase

import com.ixbeno.UserService
import com.ixbeno.content.request.SendSugar
import com.ixbeno.content.response.CoinNumber
import com.ixbeno.network.base.BaseRequest
import io.reactivex.Observable

/** Sends a user one sugar; the coin balance the reply gives becomes the app's. */
class SendSugarRequest(userId: String, sugarId: String) : BaseRequest<CoinNumber>(SendSugar(userId, sugarId)) {

    override val checkUser = true

    override fun request(): Observable<CoinNumber> =
        super.request().doOnNext { coins -> coins.coins_count.toIntOrNull()?.let { UserService.setCoins(it) } }
}
