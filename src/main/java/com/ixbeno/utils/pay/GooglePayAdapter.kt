/*
 * Wraps the Play Billing client in a singleton pay adapter that reports progress through the
 * inherited status field. pay checks Play services, looks up the product's SKU details and
 * launches the billing flow, setting status to Processing. The client's purchases listener then
 * sets the final status and acknowledges or consumes the new purchase. billingType and skuId, both
 * set by pay, decide the query type and what a success reports. startConnection tracks the
 * connected flag and passes existing in-app purchases to purchaseCallback.
 */
package com.ixbeno.utils.pay

import android.app.Activity
import android.util.Log
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.torririx.base.pay.PayAdapter
import com.torririx.base.pay.PurchaseStatus
import com.sudy.cougar.R
import com.ixbeno.content.response.VipPrice
import com.ixbeno.utils.ex.app
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

object GooglePayAdapter : PayAdapter() {
    /**
     * Holds the background acknowledge or consume subscriptions started by the purchases listener.
     */
    private val disposables by lazy { CompositeDisposable() }
    /**
     * Receives the existing in-app purchases each time billing setup finishes.
     */
    private var purchaseCallback:((List<Purchase>) -> Unit)? = null
    /**
     * Starts true, so checkPlayServices passes before any disconnect is seen. It becomes false on
     * disconnect and true again on setup.
     */
    private var connected = true
    /**
     * 0 selects subscriptions through isSubscription, and any other value selects in-app products.
     */
    private var billingType = 0
    private val client: BillingClient = BillingClient
        .newBuilder(app())
        .setListener { e, purchases ->
            val responseCode = e.responseCode
            // Success needs code 0 and at least one purchase, and only the first purchase is used.
            if (responseCode == 0 && purchases != null && purchases.isNotEmpty()) {
                val sku = skuId
                val it = purchases.firstOrNull()
                // No status is set when skuId is null, even with a valid purchase.
                if (it != null && sku != null) {
                    // Consume or acknowledge the new purchase in the background, retrying on failure
                    consumeInAppProduction(it).retry(3)
                        .onErrorResumeNext(Observable.empty()).subscribe().addTo(disposables)
                    status = PurchaseStatus.Success(sku, it.originalJson, it.signature, it.purchaseToken)
                }
            } else {
                // Code 0 with a null or empty purchase list also reaches this branch and maps to
                // Failed.
                status = when (responseCode) {
                    1 -> PurchaseStatus.Cancel
                    -1, 2 -> PurchaseStatus.CantConnect
                    else -> PurchaseStatus.Failed
                }
            }
        }.apply {
            // The billing library requires pending purchases to be enabled before build.
            enablePendingPurchases()
        }.build()

    private fun isSubscription() = billingType == 0

    private var skuId: String? = null

    /**
     * Calls function on the library callback with the first returned detail, or null, paired with
     * the response code.
     */
    private fun querySkuDetails(id: String, function: (Pair<SkuDetails?, Int>) -> Unit) {
        val params = SkuDetailsParams.newBuilder()
            .setType(if (isSubscription()) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
            .setSkusList(listOf(id))
            .build()
        Log.e("devlog", "query   "  + id)
        client.querySkuDetailsAsync(params) { result, p1 ->
            function(p1?.firstOrNull() to result.responseCode)
        }
    }

    /**
     * May return null when the library supplies no purchase list.
     */
    private fun queryInAppPurchases(): List<Purchase>? {
        return client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
    }

    override fun checkPlayServices(activity: Activity): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(app())
        // Fails when services are unavailable or the client has disconnected. Missing, outdated or
        // disabled services get Google's resolution dialog with request code 1, and any other
        // failure gets a plain message.
        if (result != ConnectionResult.SUCCESS || !connected) {
            if (result == ConnectionResult.SERVICE_MISSING || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result == ConnectionResult.SERVICE_DISABLED) {
                googleApi.getErrorDialog(activity, result, 1).show()
            } else {
                MaterialDialog(activity).show {
                    message(R.string.no_google_play)
                    positiveButton(R.string.ok)
                }
            }
            return false
        }
        return true
    }

    /**
     * Emits the purchase token when the acknowledge or consume call returns code 0, then completes
     * either way. Acknowledged or auto-renewing purchases are acknowledged, and the rest are
     * consumed, so one-time products can be bought again.
     */
    fun consumeInAppProduction(purchase: Purchase): Observable<String> {
        return Observable.create<String> { emitter ->
            if (purchase.isAcknowledged || purchase.isAutoRenewing) {
                // Acknowledgement is sent only for purchases in the PURCHASED state.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    client.acknowledgePurchase(acknowledgePurchaseParams) {
                        if (it.responseCode == 0) {
                            emitter.onNext(purchase.purchaseToken)
                        }
                        emitter.onComplete()
                    }
                }
            } else {
                val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
                client.consumeAsync(params) { result, purchaseToken ->
                    if (result.responseCode == 0) {
                        emitter.onNext(purchaseToken)
                    }
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Replaces each VipPrice's price with the store's formatted price. For example, if ids holds a
     * and b but the store returns details only for a, the result is a with the store price, and b
     * is dropped. With no details, or on an error, the input list is returned unchanged.
     */
    fun getSubscriptionPrices(ids: List<VipPrice>): Observable<List<VipPrice>> {
        return Observable.create<List<VipPrice>> { emitter ->
            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(ids.map { it.price_id })
                .build()
            client.querySkuDetailsAsync(params) { _, p1 ->
                if (p1.isNullOrEmpty()) {
                    emitter.onNext(ids)
                } else {
                    emitter.onNext(p1.map { sku ->
                        val price = ids.find { it.price_id == sku.sku }!!
                        price.copy(price = sku.price)
                    })
                }
                emitter.onComplete()
            }
        }.onErrorReturnItem(ids)
    }

    override fun startConnection(activity: Activity) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                connected = true
                // Passes an empty list rather than null when no purchase list is available.
                purchaseCallback?.invoke(queryInAppPurchases() ?: emptyList())
                queryInAppPurchases()?.forEach {
                    consumeInAppProduction(it)
                }
            }

            override fun onBillingServiceDisconnected() {
                connected = false
            }
        })
    }

    /**
     * Sets billingType before the lookup, because querySkuDetails reads it to pick the SKU type.
     */
    override fun pay(activity: Activity,type: Int,id: String) {
        billingType = type
        skuId = "baby_vip_6_month"
        Log.e("devlog","skuId  " + id)
        if (checkPlayServices(activity)) {
            Log.e("devlog","skuId======" )
            querySkuDetails(id) {
                val value = it.first
                Log.e("devlog",it.second.toString() + "    " + value)
                // Code 0 with details launches the flow and sets Processing. The final outcome
                // arrives later through the purchases listener.
                val state = if (it.second == 0 && value != null) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(value)
                        .build()
                    client.launchBillingFlow(activity, flowParams)
                    PurchaseStatus.Processing
                } else if (it.second == 1) {
                    PurchaseStatus.Cancel
                } else if (it.second == -1 || it.second == 2) {
                    // A -1 code after a disconnect starts a reconnect, but the status is still
                    // CantConnect, so the caller has to call pay again.
                    if (it.second == -1 && !connected) {
                        startConnection(activity)
                    }
                    PurchaseStatus.CantConnect
                } else {
                    PurchaseStatus.Failed
                }
                status = state
            }
        }
    }

    fun getPurchaseCallback(): ((List<Purchase>) -> Unit)? {
        return purchaseCallback
    }

    fun setPurchaseCallback(purchaseCallback: ((List<Purchase>) -> Unit)?) {
        this.purchaseCallback = purchaseCallback
    }
}
