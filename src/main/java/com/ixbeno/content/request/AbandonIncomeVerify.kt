/*
 * A request model with no fields, sent under api_name "abandon_income_verify"; its reply parses as
 * Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

class AbandonIncomeVerify : RequestModel<Success>() {

    override val api_name: String = "abandon_income_verify"

    override fun response(): Class<Success> = Success::class.java
}
