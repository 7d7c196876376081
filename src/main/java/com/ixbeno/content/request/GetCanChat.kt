/*
 * Request for the "get_can_chat" call about one to_user_id, typed to an IsInService reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IsInService

data class GetCanChat(val to_user_id: String) : RequestModel<IsInService>() {

    override val api_name: String = "get_can_chat"

    override fun response(): Class<IsInService> = IsInService::class.java
}
