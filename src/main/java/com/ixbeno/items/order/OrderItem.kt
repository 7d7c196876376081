package com.ixbeno.items.order

import android.net.Uri
import com.adgvcxz.IModel
import com.ixbeno.content.response.Order
import io.rong.imlib.model.UserInfo

/**
 * One order row. orderStatus and appealStatus are the server's codes (see ItemOrderView), type
 * the chat type ("0" text, "1" voice, "2" video), time the duration code, price in coins.
 */
data class OrderItem(
    val userId: String,
    val orderId: String,
    val avatar: String,
    val name: String,
    val time: String,
    val orderStatus: String,
    val type: String,
    val appealStatus: String,
    val price: String
) : IModel {
    /** The other user of the order, as the chat opens it. */
    val messageUserEntity get() = UserInfo(userId, name, Uri.parse(avatar))
}

object OrderItemFactory {
    fun create(order: Order) = with(order) {
        OrderItem(user_id, order_id, avatar, realname, time, status, type, appeal_status, cost)
    }
}
