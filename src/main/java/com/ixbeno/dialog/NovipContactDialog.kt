/*
 * Shows a dialog that lets a non-VIP user unlock another user's contact details by spending coins,
 * opening the premium offer or, on profiles, watching an ad. bindView sets texts and click
 * handlers by NoVipContactType. The confirm button compares the coin balance with 99: it either
 * shows a not-enough-money alert that leads to CoinActivity, or calls requestContact.
 * requestContact shows ContactInfoDialog at once when contacts are already viewable; otherwise it
 * fetches them first. PayRouteManager holds a shared route that bindView, the confirm click and
 * the alert path set or clear in turn. Subscriptions go into the caller's CompositeDisposable.
 */
package com.ixbeno.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.log.Logger
import com.adgvcxz.addTo
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.network.request.contact.GetContactInfoRequest
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.utils.AdManager
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.RequestContactByAds
import com.ixbeno.utils.ShowContactInfoDialog
import com.ixbeno.utils.buyMessageContactSuccess
import com.ixbeno.utils.buyProfileContactSuccess
import com.ixbeno.utils.messageBuyCoinEvent
import com.ixbeno.utils.messageContactBuyEvent
import com.ixbeno.utils.messageContactShownEvent
import com.ixbeno.utils.messagePremiumEvent
import com.ixbeno.utils.profileBuyCoinEvent
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.logEvent
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * canView means the contacts are already unlocked, so no coins are checked and no request is made.
 * delay adds a 1600 ms wait before the contacts appear. disposable belongs to the caller.
 */
class NovipContactDialog(private val context_: Context,
                         private val userId: String,
                         private val contacts: List<ContactInfo>,
                         private val canView: Boolean,
                         private val type: NoVipContactType,
                         private val delay: Boolean,
                         private val disposable: CompositeDisposable,
                         private val vipPurchase: PayRoute?,
                         private val backupPurchase: PayRoute?) : BaseCustomDialog(context_, R.layout.dl_unlock_feature_dialog) {

    /**
     * Width is 80% of the screen width, computed once. For example, a 1080 px screen gives (1080 *
     * 0.8).toInt() = 864.
     */
    private val dialogWidth = (ResourceUtils.getWidth() * 0.8f).toInt()

    private fun requestContact() {
        // Dismisses before either path, so the next dialog never opens on top of this one.
        dismiss()
        if (canView) {
            showContact()
        } else {
            // The chain posts ShowContactInfoDialog, waits 1600 ms or 0 ms depending on delay,
            // reloads the coin count and then switches to the main thread. showContact creates a
            // dialog, so it must run on the main thread.
            val subscribe = GetContactInfoRequest(context_, userId, true).request()
                    .loading(150)
                    .catchError(true)
                    .doOnNext { ShowContactInfoDialog.post() }
                    .flatMap { Observable.timer(if (delay) 1600L else 0L, TimeUnit.MILLISECONDS) }
                    .flatMap { CoinManager.loadCoinNumber() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Logs the purchase-success event that matches the dialog's type.
                        when (type) {
                            NoVipContactType.Profile -> buyProfileContactSuccess.logEvent()
                            NoVipContactType.Message -> buyMessageContactSuccess.logEvent()
                            else -> {
                            }
                        }
                        UserProfileRequest(userId).canViewContact()
                        showContact()
                    }
            // The subscription joins the caller's CompositeDisposable. Disposing it cancels a
            // pending request or timer even after this dialog is gone.
            subscribe.addTo(disposable)
        }
    }

    private fun showContact() {
        val UserState = UserService.getState()
        var remaining = 0
        val contact_remaining_views = UserState?.contact_remaining_views
        if (contact_remaining_views != null) {
            // A missing user state, a missing field or non-numeric text such as "abc" all give 0
            // remaining views. The text "3" gives 3.
            val toIntOrNull = contact_remaining_views.toIntOrNull()
            remaining = toIntOrNull ?: 0
        }
        ContactInfoDialog(context_, contacts, remaining).show()
    }

    override fun getDialogWidth(): Int = dialogWidth

    /**
     * Sets the route when the dialog is bound, before any button is pressed, so the route is in
     * place while the dialog is on screen.
     */
    override fun View.bindView() {
        // The VIP route is set when there are fewer than 99 coins and contacts are still locked.
        if (vipPurchase != null) {
            // 99 is also the price shown on the confirm button. With 50 coins and canView false,
            // the VIP route is set. With 120 coins, or when canView is true, it is not.
            if (CoinManager.currentCoins().toInt() < 99 && !canView) {
                //金币不够支持vip 直接购买vip
                PayRouteManager.setRoute(vipPurchase)
            }
        }

        when (type) {
            NoVipContactType.Profile -> {
                findViewById<TextView>(ViewIds.content).text = ResourceUtils.getString(R.string.spend_coin_contact)
                findViewById<TextView>(ViewIds.verify).text = context_.getString(R.string.spend_number_coins, "99")
                // The click clears the route first and then checks the balance again. The balance
                // can differ from the one seen when the dialog was bound.
                findViewById<TextView>(ViewIds.verify).setOnClickListener {
                    dismiss()
                    PayRouteManager.clearRoute()
                    // When canView is true, requestContact runs even with fewer than 99 coins, and
                    // it shows the contacts without charging. When coins are short, the route
                    // stays at backupPurchase, or stays cleared if that is null, while the alert
                    // and CoinActivity are open.
                    if (CoinManager.currentCoins().toInt() < 99 && !canView) {
                        if (backupPurchase != null) {
                            PayRouteManager.setRoute(backupPurchase)
                        }
                        context_.alert(R.string.not_enough_money) {
                            positiveButton(R.string.buy_now) {
                                profileBuyCoinEvent.logEvent()
                                context_.startActivity<CoinActivity>()
                            }
                            negativeButton(android.R.string.cancel) { }
                        }.show()
                    } else {
                        requestContact()
                    }
                }
                // The premium offer opens only when the context is an Activity. With any other
                // context, the click just closes this dialog.
                findViewById<TextView>(ViewIds.premium).setOnClickListener {
                    dismiss()
                    if (context_ is Activity) {
                        PremiumDialogs.showPremiumDialog(context_)
                    }
                }
                // The ad button exists only for profiles and is hidden when no ad is available.
                // When the ad completes, the callback posts RequestContactByAds and closes the
                // dialog. The contact request itself is not started here.
                if (AdManager.hasAd(true)) {
                    findViewById<TextView>(ViewIds.showAd).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.showAd).setOnClickListener {
                        Logger.debug("context  $context_  ${context_ is Activity}")
                        if (context_ is Activity) {
                            AdManager.showAd(context_, true) {
                                RequestContactByAds.post()
                                dismiss()
                            }
                        }
                    }
                } else {
                    findViewById<TextView>(ViewIds.showAd).visibility = View.GONE
                }
            }
            // The shown event is logged when the dialog is bound, not when a button is clicked.
            // This branch leaves the ad button as the layout sets it.
            NoVipContactType.Message -> {
                messageContactShownEvent.logEvent()
                findViewById<TextView>(ViewIds.content).text = ResourceUtils.getString(R.string.message_contact)
                findViewById<TextView>(ViewIds.verify).text = ResourceUtils.getString(R.string.check_contact)
                // Clears the route, logs the buy event and then dismisses. After that it follows
                // the same coin check as the profile branch.
                findViewById<TextView>(ViewIds.verify).setOnClickListener {
                    PayRouteManager.clearRoute()
                    messageContactBuyEvent.logEvent()
                    dismiss()
                    if (CoinManager.currentCoins().toInt() < 99 && !canView) {
                        if (backupPurchase != null) {
                            PayRouteManager.setRoute(backupPurchase)
                        }
                        context_.alert(R.string.not_enough_money) {
                            positiveButton(R.string.buy_now) {
                                messageBuyCoinEvent.logEvent()
                                context_.startActivity<CoinActivity>()
                            }
                            negativeButton(android.R.string.cancel) { }
                        }.show()

                    } else {
                        requestContact()
                    }
                }
                findViewById<TextView>(ViewIds.premium).setOnClickListener {
                    messagePremiumEvent.logEvent()
                    dismiss()
                    if (context_ is Activity) {
                        PremiumDialogs.showPremiumDialog(context_)
                    }
                }
            }
            else -> {
            }
        }

        // The title and the cancel button are the same for both types. Cancel only closes the
        // dialog and leaves the route as it is.
        findViewById<TextView>(ViewIds.title).text = ResourceUtils.getString(R.string.function_limit)
        findViewById<TextView>(ViewIds.cancel).text = ResourceUtils.getString(R.string.not_now)
        findViewById<TextView>(ViewIds.cancel).setOnClickListener {
            dismiss()
        }
    }

}

/** Where the contact offer comes from: a profile or a chat. */
enum class NoVipContactType { Profile, Message }

/** Offers a non-VIP user [contacts] of [userId], for coins or premium. */
fun Context.showNoVipContactDialog(
    type: NoVipContactType,
    userId: String,
    contacts: List<ContactInfo>,
    canView: Boolean,
    disposable: CompositeDisposable,
    delay: Boolean,
    vipPurchase: PayRoute?,
    backupPurchase: PayRoute?
) = NovipContactDialog(this, userId, contacts, canView, type, delay, disposable, vipPurchase, backupPurchase).show2()
