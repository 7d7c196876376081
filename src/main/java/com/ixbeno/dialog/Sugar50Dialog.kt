/*
 * Shows a dialog offering to send 50 sugars to view a user's private video and pictures.
 * Confirming sends a ViewSecretRequest, and its subscription is kept in UserService.disposables.
 */
package com.ixbeno.dialog

import android.content.Context
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.network.request.secret.ViewSecretRequest
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager

fun showSugar50Dialog(context: Context, userId: String, video: String, coinRoute: PayRoute) {
    PayRouteManager.clearRoute()
    // The coin route is set only when fewer than 50 coins remain, so a balance of 49 sets it and a
    // balance of 50 leaves the route cleared.
    if (UserService.getCoinCount() < 50) {
        PayRouteManager.setRoute(coinRoute)
    }
    MaterialDialog(context).show {
        title(R.string.view_private_video_and_pics)
        message(R.string.send_sugars_to_view_secret_vip)
        positiveButton(R.string.send_50_sugars) {
            ViewSecretRequest(context, userId, video, true,
                coinRoute
            )
                .request()
                .subscribe()
                .addTo(UserService.disposables)
        }
    }
}
