/*
 * Parameterless request for the "get_email_subscription" call, typed to an EmailSubscription reply
 * and keeping the inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.EmailSubscription

class GetEmailSubscription : RequestModel<EmailSubscription>() {

    override val api_name: String = "get_email_subscription"

    override fun response(): Class<EmailSubscription> = EmailSubscription::class.java
}
