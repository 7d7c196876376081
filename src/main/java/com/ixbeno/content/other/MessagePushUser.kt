package com.ixbeno.content.other

/** The extra of a chat message that recommends a user. */
data class MessagePushUser(var user_id: String = "")
