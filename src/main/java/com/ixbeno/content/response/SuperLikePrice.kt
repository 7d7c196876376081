package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A super like pack: super_like_count for coin_count coins; price_discount is the percent paid ("" or "100" none). */
data class SuperLikePrice(
    var price_id: String = "",
    var super_like_count: String = "0",
    var coin_count: String = "0",
    var price_discount: String = ""
) : BaseContent()
