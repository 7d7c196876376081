package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** price_id is the store product id; price the text shown. */
data class VipPrice(var price_id: String = "", var price: String = "") : BaseContent()
