package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Deletes the avatar photo image_id; the photo avatar_image_id becomes the avatar.
 */
data class DeleteAvatar(val avatar_image_id: String, val image_id: String) : RequestModel<Success>() {

    override val api_name: String = "delete_avatar"

    override fun response(): Class<Success> = Success::class.java
}
