package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * A VIP plan: price_id is the store product id, price the text shown; months is the plan's length
 * ("0" the trial) and save the percent saved against paying month by month.
 */
data class VipPrice(var price_id: String = "", var price: String = "", var months: String = "0", var save: String = "0") : BaseContent()
