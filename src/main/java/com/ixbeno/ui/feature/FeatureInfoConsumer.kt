/*
 * Singleton Rx consumer for FeatureInfo results: it stores coins_count through CoinManager, starts
 * a user-state request whose errors are caught and whose subscription lives in
 * UserService.disposables, then posts RefreshEvent3.
 */
package com.ixbeno.ui.feature

import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.EventBus.post
import com.ixbeno.UserService
import com.ixbeno.content.response.FeatureInfo
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.RefreshEvent3
import io.reactivex.functions.Consumer

class FeatureInfoConsumer private constructor() : Consumer<FeatureInfo> {

    override fun accept(it: FeatureInfo) {
        CoinManager.updateCoins(it.coins_count)
        UserService.requestStateInfo().catchError(false).subscribe().addTo(UserService.disposables)
        post(RefreshEvent3.instance)
    }

    companion object {
        val instance = FeatureInfoConsumer()
    }
}
