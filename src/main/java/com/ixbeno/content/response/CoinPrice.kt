package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One coin pack on sale: discount is what the user pays, price the full price shown crossed out. */
data class CoinPrice(
    var price_id: String = "",
    var coins_count: String = "0",
    var price: String = "",
    var discount: String = ""
) : BaseContent()
