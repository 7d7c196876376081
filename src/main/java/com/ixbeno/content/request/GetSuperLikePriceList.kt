/*
 * List request for the "get_super_like_price_list" call with no parameters; each item is typed as
 * SuperLikePrice and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.SuperLikePrice

class GetSuperLikePriceList : ListRequestModel<SuperLikePrice>() {

    override val api_name: String = "get_super_like_price_list"

    override fun responseItem(): Class<SuperLikePrice> = SuperLikePrice::class.java

    override fun lastMark(data: SuperLikePrice): String? = null
}
