package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * type as in SendVerifyCode; a right code of type "0" marks the e-mail verified.
 */
data class CheckVerifyCode(
    val email: String,
    val type: String,
    val code: String
) : RequestModel<Success>() {

    override val api_name: String = "check_verify_code"

    override fun response(): Class<Success> = Success::class.java
}
