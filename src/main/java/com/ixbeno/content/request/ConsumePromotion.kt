/*
 * Sends a single signature string under api_name "consume_promotion"; the reply parses as
 * PromotionResult, not Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.PromotionResult

data class ConsumePromotion(val signature: String) : RequestModel<PromotionResult>() {

    override val api_name: String = "consume_promotion"

    override fun response(): Class<PromotionResult> = PromotionResult::class.java
}
