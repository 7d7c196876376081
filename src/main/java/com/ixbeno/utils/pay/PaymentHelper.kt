/*
 * Connects billing purchases of coins and VIP with the server. purchaseCoins and purchaseVip store
 * the pending item, id and kind in shared fields, then start the route and the billing flow. init
 * must run first and wires everything once: each PurchaseStatusChanged event is filtered down to
 * Success, and its receipt is sent to the server as a VIP or coin purchase. Handlers then post
 * success events, log tracker events and update the user's coins or VIP date. Purchases delivered
 * through the adapter callback are consumed, a promotion request follows, and coins and the VIP
 * price list are reloaded.
 */
package com.ixbeno.utils.pay

import android.app.Activity
import com.adgvcxz.addTo
import com.android.billingclient.api.Purchase
import com.torririx.base.pay.PurchaseStatus
import com.torririx.base.util.PurchaseStatusChanged
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.catchError
import com.ixbeno.UserService
import com.ixbeno.content.BaseContent
import com.ixbeno.content.request.AndroidBuyCoins
import com.ixbeno.content.request.AndroidBuyVip
import com.ixbeno.content.request.ConsumePromotion
import com.ixbeno.content.response.CoinNumber
import com.ixbeno.content.response.PromotionResult
import com.ixbeno.content.response.VipExpiryDate
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.utils.AdjustTracker
import com.ixbeno.utils.CoinPurchaseSuccess
import com.ixbeno.utils.PurchaseVipSuccess
import com.torririx.base.util.ShowFailedToast
import com.ixbeno.utils.ex.app
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import timber.log.Timber

object PaymentHelper {
    private var initialized = false
    /**
     * These three fields hold only the most recent purchase started, so a second purchase begun
     * before the first Success arrives overwrites them; all stay null until the first purchase
     * call.
     */
    private var purchaseItem: String? = null
    private var purchaseId: String? = null
    private var isVip: Boolean? = null

    private class CoinPurchasePoster(private val item: String) : Consumer<CoinNumber> {
        override fun accept(t: CoinNumber) {
            EventBus.post(CoinPurchaseSuccess(item))
        }
    }

    private class CoinPurchaseHandler(private val purchaseId: String) : Consumer<CoinNumber> {
        override fun accept(t: CoinNumber) {
            Timber.e(t.toString())
            // Branches are tested in order and the first id substring found wins; an id containing
            // none of them logs nothing but still updates the coin count.
            when {
                "50" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy50
                        else AdjustTracker.babyBuy50
                    )
                "700" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy700
                        else AdjustTracker.babyBuy700
                    )
                "2000" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy2000
                        else AdjustTracker.babyBuy2000
                    )
                "8000" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy8000
                        else AdjustTracker.babyBuy8000
                    )
                "16000" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy16000
                        else AdjustTracker.babyBuy16000
                    )
            }
            // coins_count arrives as a string, and a value that does not parse as an Int sets the
            // balance to 0.
            UserService.setCoins(t.coins_count.toIntOrNull() ?: 0)
        }
    }

    private class VipPurchaseHandler(private val purchaseId: String) : Consumer<VipExpiryDate> {
        override fun accept(t: VipExpiryDate) {
            EventBus.post(PurchaseVipSuccess)
            // The first matching branch wins, so an id containing both "1" and "6" logs only the 1
            // event.
            when {
                "1" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy1
                        else AdjustTracker.babyBuy1
                    )
                "3" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy3
                        else AdjustTracker.babyBuy3
                    )
                "6" in purchaseId ->
                    AdjustTracker.logEvent(
                        if (UserService.isTypeD()) AdjustTracker.daddyBuy6
                        else AdjustTracker.babyBuy6
                    )
            }

            // VIP is only applied locally while no account has been deleted
            val deletedAccountCount = UserService.getState()?.deleted_account_count?.toIntOrNull() ?: 0
            // A missing state or an unparsable count is treated as 0, so VIP is applied in those
            // cases.
            if (deletedAccountCount == 0) {
                UserService.becomeVip(t.vip_expiry_date)
            }
        }
    }

    private object PurchaseStatusMapper : Function<PurchaseStatusChanged, PurchaseStatus> {
        override fun apply(it: PurchaseStatusChanged): PurchaseStatus = it.status
    }

    private object PurchaseStatusFlatMapper : Function<PurchaseStatus, ObservableSource<out PurchaseStatus>> {
        override fun apply(it: PurchaseStatus): ObservableSource<out PurchaseStatus> {
            Timber.e("status   $it")
            // CantConnect and Failed show a toast and emit nothing, Cancel emits nothing silently,
            // and every other status passes on to be narrowed to Success by ofType in init.
            return if (it == PurchaseStatus.CantConnect || it == PurchaseStatus.Failed) {
                EventBus.post(ShowFailedToast("Purchase Failed"))
                Observable.empty<PurchaseStatus>()
            } else if (it == PurchaseStatus.Cancel) {
                Observable.empty<PurchaseStatus>()
            } else {
                Observable.just(it)
            }
        }
    }

    private object PurchaseResultMapper : Function<PurchaseStatus.Success, ObservableSource<out BaseContent>> {
        override fun apply(it: PurchaseStatus.Success): ObservableSource<out BaseContent> {
            val purchaseItem = PaymentHelper.purchaseItem
            val purchaseId = PaymentHelper.purchaseId
            val isVip = PaymentHelper.isVip
            // Route success and the cache entry happen before the null check, so they run even
            // when no pending purchase was recorded.
            PayRouteManager.success()
            PaymentCache.getAll().add(it)

            // With no purchase started through this object, the Success is recorded but nothing is
            // sent to the server.
            if (purchaseItem == null || purchaseId == null || isVip == null) {
                return Observable.empty()
            }
            val response =
                if (isVip) {
                    // The VIP request is sent with the item, while the coin request below is sent
                    // with the id; the handlers receive the other value.
                    AndroidBuyVip(it.signature, it.json, purchaseItem)
                        .request(true)
                        .doOnNext(VipPurchaseHandler(purchaseId))
                } else {
                    AndroidBuyCoins(it.signature, it.json, purchaseId)
                        .request(true)
                        .doOnNext(CoinPurchasePoster(purchaseItem))
                        .doOnNext(CoinPurchaseHandler(purchaseId))
                }
            // A refused receipt ends this purchase only, not the following of later ones.
            return response.loading(250).catchError(true)
        }
    }

    /**
     * The emitted string is ignored; only the captured purchase's signature is sent to the
     * promotion request.
     */
    private class PurchaseConsumeMapper(private val purchase: Purchase) : Function<String, ObservableSource<out PromotionResult>> {
        override fun apply(it: String): ObservableSource<out PromotionResult> {
            val signature = purchase.signature
            return ConsumePromotion(signature).request()
        }
    }

    /**
     * Consumption, the promotion request and the coin reload run in that order, with the reload on
     * the main thread; the subscription is held in UserService.disposables.
     */
    private fun consumePurchase(purchase: Purchase) {
        val request =
            GooglePayAdapter.consumeInAppProduction(purchase)
                .flatMap(PurchaseConsumeMapper(purchase))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CoinBalanceRefresher)
        request.addTo(UserService.disposables)
    }

    private object CoinBalanceRefresher : Consumer<PromotionResult> {
        override fun accept(t: PromotionResult) {
            UserService.loadCoins()
        }
    }

    fun init(activity: Activity) {
        // The guard keeps repeated calls from adding a second billing connection, callback or
        // event subscription, any of which would send each receipt to the server twice.
        if (!initialized) {
            initialized = true
            GooglePayAdapter.startConnection(activity)
            GooglePayAdapter.setPurchaseCallback {
                // Every purchase in the delivered list is consumed separately, then the VIP price
                // list is requested once for the whole batch.
                it.forEach(::consumePurchase)
                VipPriceRequest
                    .requestList(true)
                    .subscribe()
            }
            // The server stage is wrapped by catchError, and the whole chain is held in
            // app().disposables, so it outlives the calling activity.
            EventBus.toObservable(PurchaseStatusChanged::class.java)
                .map(PurchaseStatusMapper)
                .flatMap(PurchaseStatusFlatMapper)
                .ofType(PurchaseStatus.Success::class.java)
                .flatMap(PurchaseResultMapper)
                .catchError(true)
                .subscribe()
                .addTo(app().disposables)
        }
    }

    /**
     * The stored fields must be set before pay is called, because PurchaseResultMapper reads them
     * when the Success event arrives; coin purchases pass 1 as the adapter's second argument.
     */
    fun purchaseCoins(activity: Activity, id: String, item: String) {
        purchaseItem = item
        purchaseId = id
        isVip = false
        PayRouteManager.start()
        GooglePayAdapter.pay(activity, 1, id)
    }

    /**
     * Same order as purchaseCoins, but marks the purchase as VIP and passes 0 to the adapter.
     */
    fun purchaseVip(activity: Activity, id: String, item: String, title: String, index: Int) {
        purchaseItem = item
        purchaseId = id
        isVip = true
        PayRouteManager.start()
        GooglePayAdapter.pay(activity, 0, id)
    }
}
