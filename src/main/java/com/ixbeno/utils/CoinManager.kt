package com.ixbeno.utils

import com.ixbeno.content.request.GetCoinNumber
import com.ixbeno.content.response.CoinNumber
import com.torririx.base.util.ex.post
import io.reactivex.Observable

/** The signed-in user's coin balance, as the server last told it; each change posts UpdateCoins. */
object CoinManager {
    private var coins = "0"

    fun currentCoins(): String = coins

    fun updateCoins(count: String) {
        coins = count
        UpdateCoins.post()
    }

    /** Asks the server for the balance and keeps it. */
    fun loadCoinNumber(): Observable<CoinNumber> = GetCoinNumber().request().doOnNext { updateCoins(it.coins_count) }
}
