package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Moves the account to new_email with the code ChangeEmailSendCode mailed there.
 */
data class ConfirmChangeEmail(
    val original_email: String,
    val original_password: String,
    val new_email: String,
    val code: String
) : RequestModel<Success>() {

    override val api_name: String = "confirm_change_email"

    override fun response(): Class<Success> = Success::class.java
}
