package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.VipExpiryDate

/**
 * A store purchase of a VIP plan: its signature and original JSON, and the plan bought.
 */
data class AndroidBuyVip(
    val signature: String,
    val purchase_data: String,
    val item: String
) : RequestModel<VipExpiryDate>() {

    override val api_name: String = "android_buy_vip"

    override fun response(): Class<VipExpiryDate> = VipExpiryDate::class.java
}
