package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.ImageUrl

/**
 * Sent with the new photo under "img[]"; the reply lists it as the new avatar.
 */
class ChangeAvatar : ListRequestModel<ImageUrl>() {

    override val api_name: String = "change_avatar"

    override fun responseItem(): Class<ImageUrl> = ImageUrl::class.java

    override fun lastMark(data: ImageUrl): String? = null
}
