/*
 * Names one order by order_id, sent under api_name "confirm_order"; the reply parses as Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class ConfirmOrder(val order_id: String) : RequestModel<Success>() {

    override val api_name: String = "confirm_order"

    override fun response(): Class<Success> = Success::class.java
}
