/*
 * RxJava function that maps a user-updated event to that user's user_id.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.UserUpdatedEvent

import io.reactivex.functions.Function

object UserIdMapper : Function<UserUpdatedEvent, String> {
    override fun apply(it: UserUpdatedEvent): String = it.user.user_id
}
