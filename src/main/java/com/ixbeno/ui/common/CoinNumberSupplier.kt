package com.ixbeno.ui.common

import com.ixbeno.content.response.CoinNumber
import com.ixbeno.utils.CoinManager

import io.reactivex.ObservableSource as k
import io.reactivex.functions.Function

/**
 * Calls CoinManager.loadCoinNumber() once per incoming item, whatever that item is.
 */
object CoinNumberSupplier : Function<Any, k<out CoinNumber>> {
    override fun apply(p0: Any): k<out CoinNumber> = CoinManager.loadCoinNumber()
}
