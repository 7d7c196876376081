/*
 * List request for the "get_ad_list" call; each item is an AdModel and lastMark always yields
 * null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.AdModel

class GetAdList : ListRequestModel<AdModel>() {

    override val api_name: String = "get_ad_list"

    override fun responseItem(): Class<AdModel> = AdModel::class.java

    override fun lastMark(data: AdModel): String? = null
}
