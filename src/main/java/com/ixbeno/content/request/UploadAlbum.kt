package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.ImageUrl

/**
 * Sent with photos under "img[]"; image_type "1" puts them in the secret album.
 */
data class UploadAlbum(val image_type: String) : ListRequestModel<ImageUrl>() {

    override val api_name: String = "upload_album"

    override fun responseItem(): Class<ImageUrl> = ImageUrl::class.java

    override fun lastMark(data: ImageUrl): String? = null
}
