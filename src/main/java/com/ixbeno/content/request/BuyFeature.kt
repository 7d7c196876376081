package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.FeatureInfo

/** Spends coins on one feature; the reply is the balance left. */
class BuyFeature(var feature_id: String) : RequestModel<FeatureInfo>() {

    override val api_name: String = "buy_feature"

    override fun response(): Class<FeatureInfo> = FeatureInfo::class.java
}
