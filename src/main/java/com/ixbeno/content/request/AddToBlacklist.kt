package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Blocks a user: neither can reach the other any more (50058 / 50053).
 */
data class AddToBlacklist(val to_user_id: String) : RequestModel<Success>() {

    override val api_name: String = "add_to_blacklist"

    override fun response(): Class<Success> = Success::class.java
}
