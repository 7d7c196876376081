package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Checks the password before the account may be deleted.
 */
data class VerifyPassword(val password: String) : RequestModel<Success>() {

    override val api_name: String = "verify_password"

    override fun response(): Class<Success> = Success::class.java
}
