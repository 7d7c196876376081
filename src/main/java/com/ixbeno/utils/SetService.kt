package com.ixbeno.utils

/** The companion services picked, by price id. */
data class SetService(val priceIds: List<String>)
