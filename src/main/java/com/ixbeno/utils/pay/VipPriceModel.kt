package com.ixbeno.utils.pay

/**
 * A premium plan as offered: [id] is the store product, [item] the server's plan sent with the
 * receipt, [save] the percent saved against monthly, [totalPrice] the price shown.
 */
data class VipPriceModel(val id: String, val item: String, val title: String, val save: Int, val totalPrice: String)
