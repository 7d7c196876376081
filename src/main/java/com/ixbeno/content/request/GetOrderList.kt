/*
 * List request for the "get_order_list" call, typed to Order items as GetCompanionChatList is;
 * lastMark is always null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Order

class GetOrderList : ListRequestModel<Order>() {

    override val api_name: String = "get_order_list"

    override fun responseItem(): Class<Order> = Order::class.java

    override fun lastMark(data: Order): String? = null
}
