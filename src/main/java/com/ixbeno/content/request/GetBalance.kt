/*
 * Request for the "get_balance" call, with no parameters, typed to a Balance reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Balance

class GetBalance : RequestModel<Balance>() {

    override val api_name: String = "get_balance"

    override fun response(): Class<Balance> = Balance::class.java
}
