package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A profile photo; image_type "0" is the normal album, "1" the secret one. */
data class ImageUrl(var image_id: String = "", var image_url: String = "", var image_type: String = "0") : BaseContent()
