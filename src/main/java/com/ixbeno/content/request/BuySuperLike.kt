package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.SuperLikeCount

/**
 * Buys the super likes of a SuperLikePrice with coins.
 */
data class BuySuperLike(val price_id: String) : RequestModel<SuperLikeCount>() {

    override val api_name: String = "buy_super_like"

    override fun response(): Class<SuperLikeCount> = SuperLikeCount::class.java
}
