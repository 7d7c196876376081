/*
 * Sends the current and the new password under api_name "change_password"; the reply parses as
 * Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class ChangePassword(
    val current_password: String,
    val new_password: String
) : RequestModel<Success>() {

    override val api_name: String = "change_password"

    override fun response(): Class<Success> = Success::class.java
}
