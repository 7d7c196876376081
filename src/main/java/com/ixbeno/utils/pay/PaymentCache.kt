package com.ixbeno.utils.pay

import com.torririx.base.pay.PurchaseStatus

/** The store receipts of this session's purchases, newest last, for the test-pay list. */
object PaymentCache {
    private val receipts = mutableListOf<PurchaseStatus.Success>()

    fun getAll() = receipts
}
