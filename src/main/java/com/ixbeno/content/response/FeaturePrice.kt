package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * effective_duration is a number when the feature lasts for a time, otherwise name is shown.
 * price and discount are coin numbers.
 */
data class FeaturePrice(
    var feature_id: String = "",
    var effective_duration: String = "",
    var name: String = "",
    var price: String = "0",
    var discount: String = ""
) : BaseContent()
