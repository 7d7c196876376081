package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Sets a new password with the code mailed by SendVerifyCode (type "1").
 */
data class ResetPassword(
    val email: String,
    val code: String,
    val new_password: String
) : RequestModel<Success>() {

    override val api_name: String = "reset_password"

    override fun response(): Class<Success> = Success::class.java
}
