/*
 * Both flags are required constructor parameters, each a string; the call is
 * update_email_subscription and the reply a Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** Saves both subscriptions at once, "1" subscribed, "0" not. */
data class UpdateEmailSubscription(val newsletter: String, val new_matches: String) : RequestModel<Success>() {

    override val api_name: String = "update_email_subscription"

    override fun response(): Class<Success> = Success::class.java
}
