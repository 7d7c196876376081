package com.torririx.base.pay

import android.app.Activity
import com.torririx.base.util.PurchaseStatusChanged
import com.torririx.base.util.ex.post

/** Where a purchase stands; Success carries the store's receipt. */
sealed class PurchaseStatus {
    data class Success(val sku: String, val json: String, val signature: String, val token: String) : PurchaseStatus()
    object Processing : PurchaseStatus()
    object Cancel : PurchaseStatus()
    object CantConnect : PurchaseStatus()
    object Failed : PurchaseStatus()
}

/** A store to buy from; every new status is posted as PurchaseStatusChanged. */
abstract class PayAdapter {
    var status: PurchaseStatus = PurchaseStatus.Processing
        set(value) {
            field = value
            PurchaseStatusChanged(value).post()
        }

    /** False (after telling the user) when the store cannot be used on this device. */
    abstract fun checkPlayServices(activity: Activity): Boolean

    abstract fun startConnection(activity: Activity)

    /** Starts buying product [id]; [type] 0 is a subscription, else a one-time product. */
    abstract fun pay(activity: Activity, type: Int, id: String)
}
