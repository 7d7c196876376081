package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.UnreadCount

/** How many new followers and sugars the signed-in user has not seen. */
class GetUnreadCount : RequestModel<UnreadCount>() {

    override val api_name: String = "get_unread_count"

    override fun response(): Class<UnreadCount> = UnreadCount::class.java
}
