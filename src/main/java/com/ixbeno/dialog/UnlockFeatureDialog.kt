/*
 * A custom dialog that offers ways to unlock a feature: a verify-or-rate button, a premium button
 * and cancel. bindView fills in the layout. Depending on the user type and a remote parameter, the
 * verify button either opens a rate-the-app prompt or starts beauty verification. Most buttons
 * dismiss this dialog before they open their next step, and the dialog may also set a pay route
 * while it binds.
 */
package com.ixbeno.dialog

import android.app.Activity
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.parameters
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager

class UnlockFeatureDialog(
    private val context_: Context,
    private val showVerifyHint: Boolean,
    private val verifyVisible: Boolean = true,
    private val coinRoute: PayRoute? = null
) : BaseCustomDialog(context_, R.layout.dl_unlock_feature_dialog) {

    /**
     * Computed once at construction as 80% of ResourceUtils.getWidth(), so a width of 1080 gives
     * 864.
     */
    private val dialogWidth = (ResourceUtils.getWidth() * 0.8f).toInt()

    override fun getDialogWidth(): Int {
        return dialogWidth
    }

    override fun View.bindView() {
        if (showVerifyHint) {
            findViewById<TextView>(ViewIds.content).text = (R.string.upgrade_verify_to_get).string
        }
        // Sets the given pay route when the view binds; with null, the current route is left as it
        // is.
        if (coinRoute != null) {
            PayRouteManager.setRoute(coinRoute)
        }
        // The rate flow replaces verification only when the user is not type D and
        // is_open_five_star_pass equals "1". Otherwise, the verify button's visibility follows
        // verifyVisible.
        if (!UserService.isTypeD() && parameters.is_open_five_star_pass == "1") {
            findViewById<TextView>(ViewIds.verify).text = (R.string.rate_sudy).string
            findViewById<TextView>(ViewIds.verify).setOnClickListener {
                dismiss()
                val dialog = MaterialDialog(context)
                dialog.title(R.string.rate_sudy)
                dialog.message(R.string.give_sudy_five_star)
                dialog.positiveButton {
                    // Opens the store page so the user can rate the app
                    val uri = Uri.parse("market://details?id=" + dialog.context.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // If no app handles the market URI, the exception is caught and the tap does
                    // nothing further.
                    try {
                        dialog.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                dialog.show()
            }
        } else {
            findViewById<TextView>(ViewIds.verify).visibility = if (verifyVisible) View.VISIBLE else View.GONE
            findViewById<TextView>(ViewIds.verify).text = (R.string.verify).string
            findViewById<TextView>(ViewIds.verify).setOnClickListener {
                dismiss()
                MeFragment.startBeautyVerify(context)
            }
        }
        findViewById<TextView>(ViewIds.premium).setOnClickListener {
            // Premium opens only from an Activity context; with any other context, the tap leaves
            // this dialog open.
            if (context_ is Activity) {
                dismiss()
                PremiumDialogs.showPremiumDialog(context_)
            }
        }
        findViewById<TextView>(ViewIds.cancel).setOnClickListener {
            dismiss()
        }
    }
}
