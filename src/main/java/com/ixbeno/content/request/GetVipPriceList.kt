/*
 * List request for the "get_vip_price_list" call with no parameters; items are typed as VipPrice
 * and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.VipPrice

/**
 * The VIP plans on sale.
 */
class GetVipPriceList : ListRequestModel<VipPrice>() {

    override val api_name: String = "get_vip_price_list"

    override fun responseItem(): Class<VipPrice> = VipPrice::class.java

    override fun lastMark(data: VipPrice): String? = null
}
