/*
 * Dialog at 80% of screen width that offers three ways on: beauty verification, the premium path
 * or cancel.
 */
package com.ixbeno.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import kotlinx.android.synthetic.main.dl_send_moment.view.*

class SendMomentDialog(
    context: Context,
    private val payItem: PayRoute?
) : BaseCustomDialog(context, R.layout.dl_send_moment) {

    // 80% of the screen width
    private val maxWidth: Int = (ResourceUtils.getWidth() * 0.8).toInt()

    override fun getDialogWidth(): Int = maxWidth

    override fun View.bindView() {
        // The pay route is registered when the view is bound, before any button is pressed, so it
        // is already set if the premium path is taken; a null payItem leaves the route as it was.
        payItem?.run {
            PayRouteManager.setRoute(this)
        }

        dl_send_moment_verify.setOnClickListener {
            dismiss()
            val context = this.context
            MeFragment.startBeautyVerify(context)
        }

        dl_send_moment_cancel.setOnClickListener {
            dialog.dismiss()
        }

        dl_send_moment_premium.setOnClickListener {
            // If the context is not an Activity, the dialog just closes and no premium dialog
            // appears.
            dismiss()
            (context as? Activity)?.let { PremiumDialogs.showPremiumDialog(it) }
        }
    }
}
