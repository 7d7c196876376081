package com.ixbeno.utils

import com.ixbeno.content.response.Order
import com.ixbeno.utils.enums.MessagePermission

/**
 * Whether the user may chat with someone, the permission that decided it (null when no check
 * ran), and the companion orders between the two.
 */
data class MessageOrder(var canChat: Boolean, val permission: MessagePermission?, val orders: List<Order>) {
    /** An order still open between the two (waiting, confirmed or appealed) lets them talk. */
    fun notifyOrderStatus(status: String) {
        if (status in listOf("1", "4", "5", "7")) canChat = true
    }
}
