package com.torririx.base.util

import com.torririx.base.pay.PurchaseStatus

/** A store purchase moved to [status]. */
data class PurchaseStatusChanged(val status: PurchaseStatus)
