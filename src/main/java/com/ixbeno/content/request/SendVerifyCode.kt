package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Mails a code: type "1" for resetting the password, "0" for verifying the e-mail.
 */
data class SendVerifyCode(val email: String, val type: String) : RequestModel<Success>() {

    override val api_name: String = "send_verify_code"

    override fun response(): Class<Success> = Success::class.java
}
