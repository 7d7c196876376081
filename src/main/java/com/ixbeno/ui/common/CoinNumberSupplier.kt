/*
 * Ignores its input and returns CoinManager's coin-number observable, so any upstream event can
 * trigger a fresh load.
 */
package com.ixbeno.ui.common

import com.ixbeno.content.response.CoinNumber
import com.ixbeno.utils.CoinManager

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object CoinNumberSupplier : Function<Any, ObservableSource<out CoinNumber>> {
    override fun apply(p0: Any): ObservableSource<out CoinNumber> = CoinManager.loadCoinNumber()
}
