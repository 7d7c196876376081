package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Makes a photo of the normal album the avatar.
 */
data class UpdateAvatar(val image_id: String) : RequestModel<Success>() {

    override val api_name: String = "update_avatar"

    override fun response(): Class<Success> = Success::class.java
}
