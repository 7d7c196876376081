/*
 * Cancels an order, then refreshes OrderCache companions before emitting CoinNumber.
 */
package com.ixbeno.network.request.order

import com.ixbeno.content.request.CancelOrder
import com.ixbeno.content.response.CoinNumber

class CancelOrderRequest(orderId: String) : BaseOrderRequest<CoinNumber>(CancelOrder(orderId), true)
