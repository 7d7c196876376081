package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Order

/**
 * The open companion chat orders, of every user.
 */
class GetCompanionChatList : ListRequestModel<Order>() {

    override val api_name: String = "get_companion_chat_list"

    override fun responseItem(): Class<Order> = Order::class.java

    override fun lastMark(data: Order): String? = null
}
