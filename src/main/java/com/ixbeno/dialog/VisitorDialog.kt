/*
 * Builds a MaterialDialog listing up to four profile visitors, with a button to try buying VIP.
 * Construction lays out the views, logs a show event, sets the visitor pay route and listens for a
 * BecomeVip event to close itself. The dialog appears only when observeActions is called.
 * Dismissal logs an event and disposes the shared CompositeDisposable, which ends the BecomeVip
 * subscription.
 */
package com.ixbeno.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.response.VisitorUser
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.utils.pay.PaymentHelper
import com.ixbeno.utils.pay.VipPriceModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class VisitorDialog(activity: Activity, number: String, visitors: List<VisitorUser>) {

    private val disposables = CompositeDisposable()

    private val actionSubject = PublishSubject.create<DialogAction>().toSerialized()

    /**
     * Showing the dialog is a side effect of this call, so calling it is what displays the dialog
     * before the action stream is returned.
     */
    fun observeActions(): Observable<DialogAction> {
        dialog.show()
        return actionSubject
    }

    private val dialog = MaterialDialog(activity).apply {
        customView(R.layout.dialog_visitor, noVerticalPadding = true)
        cornerRadius(12f)
        // Disposing here stops the BecomeVip listener whenever the dialog closes, whatever the
        // cause.
        onDismiss {
            FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.visitorDialogDismiss(), null)
            disposables.dispose()
        }
    }

    /**
     * Runs after the dialog property above, because Kotlin runs property initializers and init
     * blocks in source order.
     */
    init {
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = (ResourceUtils.getWidth() * 0.9).toInt()
        }
        with(dialog.view) {
            val slots = listOf(
                findViewById<View>(ViewIds.layout1),
                findViewById<View>(ViewIds.layout2),
                findViewById<View>(ViewIds.layout3),
                findViewById<View>(ViewIds.layout4)
            )
            // zip pairs visitors with slots by position and stops at the shorter list, so visitors
            // beyond four are ignored. For example, two visitors fill layout1 and layout2.
            visitors.zip(slots).forEach { (visitor, slot) ->
                slot.findViewById<TextView>(ViewIds.username).text = visitor.realname
                slot.findViewById<ImageView>(ViewIds.verify).visibility =
                    if (visitor.is_verify == "2") View.VISIBLE else View.GONE
                slot.findViewById<ImageView>(ViewIds.vip).visibility =
                    if (visitor.is_vip == "1") View.VISIBLE else View.GONE
                GlideBuilder(slot.findViewById<ImageView>(ViewIds.avatar), visitor.avatar).apply {
                    error(R.mipmap.ic_default_photo_light)
                    circleCrop()
                    load()
                }
                // The text has the form "age / net_assets", and removeSuffix trims a trailing "/ "
                // so no dangling slash remains.
                slot.findViewById<TextView>(ViewIds.baseInfo).text = "${visitor.age()} / ${visitor.net_assets}".removeSuffix("/ ")
            }
            // Slots without a visitor keep their space but are hidden
            val rest = visitors.size until slots.size
            rest.forEach { slots[it].visibility = View.INVISIBLE }
            // Plans are read once here; the click listener uses only the entry under key 0.
            val map: Map<Int, VipPriceModel> = VipPriceRequest.planMap()
            findViewById<TextView>(ViewIds.tryPurchase).setOnClickListener(TryPurchaseClickListener(map, activity))
            findViewById<TextView>(ViewIds.count).text = number
            // A count of 0 or 1, or one that is not a number, switches the label to
            // member_visited_your_profile; larger counts keep the layout's text.
            if ((number.toIntOrNull() ?: 0) <= 1) {
                findViewById<TextView>(ViewIds.member).setText(R.string.member_visited_your_profile)
            }
        }
        FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.visitorDialogShow(), null)
        // Any BecomeVip event posted while the dialog is alive closes it.
        BecomeVip::class.java.toObservable()
            .subscribe { dialog.dismiss() }
            .addTo(disposables)
        PayRouteManager.setRoute(PayRoute.Visitor)
    }

    private class TryPurchaseClickListener(
        private val map: Map<Int, VipPriceModel>,
        private val activity: Activity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.visitorDialogTryPurchase(), null)
            // Without a plan at key 0, the tap is logged but no purchase starts.
            val product = map[0] ?: return
            PaymentHelper.purchaseVip(activity, product.id, product.item, product.title, -1)
        }

    }

}
