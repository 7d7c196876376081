/*
 * List request for the "get_withdraw_history" call with no parameters; items are typed as
 * Transaction and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Transaction

class GetWithdrawHistory : ListRequestModel<Transaction>() {

    override val api_name: String = "get_withdraw_history"

    override fun responseItem(): Class<Transaction> = Transaction::class.java

    override fun lastMark(data: Transaction): String? = null
}
