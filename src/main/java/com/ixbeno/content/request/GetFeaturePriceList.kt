package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.FeaturePrice

/** The features (profile boosts) one can buy with coins, and their prices. */
class GetFeaturePriceList : ListRequestModel<FeaturePrice>() {

    override val api_name: String = "get_feature_price_list"

    override fun responseItem(): Class<FeaturePrice> = FeaturePrice::class.java

    override fun lastMark(data: FeaturePrice): String? = null
}
