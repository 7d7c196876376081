/*
 * List request for the "get_hot_city_info" call; each item is typed as HotCountry, and lastMark
 * always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.HotCountry

class GetHotCityInfo : ListRequestModel<HotCountry>() {

    override val api_name: String = "get_hot_city_info"

    override fun responseItem(): Class<HotCountry> = HotCountry::class.java

    override fun lastMark(data: HotCountry): String? = null
}
