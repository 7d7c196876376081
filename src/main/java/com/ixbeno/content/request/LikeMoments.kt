/*
 * Request for the "like_moments" call, carrying one moment_id and typed to a Success reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class LikeMoments(val moment_id: String) : RequestModel<Success>() {

    override val api_name: String = "like_moments"

    override fun response(): Class<Success> = Success::class.java
}
