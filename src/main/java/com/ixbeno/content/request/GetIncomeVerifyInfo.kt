/*
 * Parameterless request for the "get_income_verify_info" call, typed to an IncomeVerifyInfo reply
 * and keeping the inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IncomeVerifyInfo

class GetIncomeVerifyInfo : RequestModel<IncomeVerifyInfo>() {

    override val api_name: String = "get_income_verify_info"

    override fun response(): Class<IncomeVerifyInfo> = IncomeVerifyInfo::class.java
}
