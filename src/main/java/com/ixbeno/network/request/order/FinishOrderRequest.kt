package com.ixbeno.network.request.order

import com.ixbeno.content.request.FinishOrder
import com.ixbeno.content.response.Success

/**
 * Passes true so orders are refetched after finishing succeeds.
 */
class FinishOrderRequest(orderId: String) : BaseOrderRequest<Success>(FinishOrder(orderId), true)
