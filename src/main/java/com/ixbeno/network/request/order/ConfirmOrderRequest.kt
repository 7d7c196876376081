/*
 * Confirms an order, and OrderCache's companion list is refreshed before Success is emitted.
 */
package com.ixbeno.network.request.order

import com.ixbeno.content.request.ConfirmOrder
import com.ixbeno.content.response.Success

class ConfirmOrderRequest(order_id: String) : BaseOrderRequest<Success>(ConfirmOrder(order_id), true)
