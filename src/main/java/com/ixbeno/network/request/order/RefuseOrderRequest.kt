/*
 * Refuses an order, refreshing OrderCache companions before emitting Success.
 */
package com.ixbeno.network.request.order

import com.ixbeno.content.request.RefuseOrder
import com.ixbeno.content.response.Success

class RefuseOrderRequest(orderId: String) : BaseOrderRequest<Success>(RefuseOrder(orderId), true)
