/*
 * Pays an order, refreshing OrderCache companions before emitting CoinNumber.
 */
package com.ixbeno.network.request.order

import com.ixbeno.content.request.PayOrder
import com.ixbeno.content.response.CoinNumber

class PayOrderRequest(orderId: String) : BaseOrderRequest<CoinNumber>(PayOrder(orderId), true)
