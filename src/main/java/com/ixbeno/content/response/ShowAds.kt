package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** is_show_ads "0" removes ads. */
data class ShowAds(var is_show_ads: String = "") : BaseContent()
