package com.ixbeno.network.request.secret

import android.content.Context
import com.ixbeno.UserService
import com.ixbeno.content.request.ViewSecret
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.ui.common.VideoPlayActivity
import com.ixbeno.utils.UserProfileEvent
import com.ixbeno.utils.ViewSecretChanged
import com.ixbeno.utils.pay.PayRoute
import com.torririx.base.util.ex.post
import io.reactivex.Observable

/**
 * Opens a user's secret photos and [video]: by sending 50 sugars (coins) or with one of the free
 * views. On success the profile reloads to show them and the video plays.
 */
class ViewSecretRequest(
    private val context: Context,
    private val userId: String,
    private val video: String,
    private val sendSugar: Boolean,
    private val coinRoute: PayRoute
) : BaseRequest<Success>(ViewSecret(userId, if (sendSugar) "1" else "0")) {

    override val checkUser = true

    override fun request(): Observable<Success> {
        // 50 sugars cost 50 coins: with fewer the user goes to buy coins, under coinRoute.
        if (sendSugar && UserService.getCoinCount() < 50) {
            CoinActivity.start(context, coinRoute)
            return Observable.empty()
        }
        return super.request().doOnNext {
            if (sendSugar) UserService.loadCoins() else UserService.decrementSecretViews()
            UserProfileEvent(userId).post()
            // The profile's photos row shows the secret photos now.
            ViewSecretChanged(userId).post()
            if (video.isNotEmpty()) VideoPlayActivity.start(context, video, "")
        }
    }
}
