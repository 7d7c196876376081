/*
 * Request for the "delete_image" call: image_id names the photo, image_type its album, and the
 * reply is typed as Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * image_type as in ImageUrl: "0" normal album, "1" secret.
 */
data class DeleteImage(val image_id: String, val image_type: String) : RequestModel<Success>() {

    override val api_name: String = "delete_image"

    override fun response(): Class<Success> = Success::class.java
}
