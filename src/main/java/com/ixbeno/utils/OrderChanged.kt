package com.ixbeno.utils

import com.ixbeno.content.response.Order

/** The cached orders with userId changed. */
data class OrderChanged(val userId: String, val orders: List<Order>)
