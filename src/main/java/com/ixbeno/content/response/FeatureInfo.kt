package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Reply to buying a feature: the coin balance left. */
data class FeatureInfo(var coins_count: String = "0") : BaseContent()
