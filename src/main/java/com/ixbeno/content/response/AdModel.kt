package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class AdModel(var ad_image: String = "", var ad_link: String = "") : BaseContent() {
    /** An ad can be shown only when it has an image to load. */
    fun filter(): Boolean = ad_image.isNotEmpty()
}
