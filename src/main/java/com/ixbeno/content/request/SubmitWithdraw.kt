/*
 * Asks for a withdrawal of amount to the given account, bank and name, all as strings; the reply
 * type is Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * amount as typed, in dollars.
 */
data class SubmitWithdraw(
    val amount: String,
    val account: String,
    val bank: String,
    val name: String
) : RequestModel<Success>() {

    override val api_name: String = "submit_withdraw"

    override fun response(): Class<Success> = Success::class.java
}
