package com.ixbeno.network.request.order

import com.ixbeno.content.request.GetCanChat
import com.ixbeno.content.response.IsInService
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.OrderCache
import io.reactivex.Observable

/**
 * Checks whether the user can be chatted with and stores the result.
 */
class CanChatRequest(
        private val userId: String
) : BaseRequest<IsInService>(GetCanChat(userId)) {

    override val checkUser = true

    override fun request(): Observable<IsInService> {
        return super.request().doOnNext {
            // Stored only when a response arrives; an error leaves any earlier OrderCache entry
            // for this user untouched.
            OrderCache.put(userId, it.can_chat)
        }
    }
}
