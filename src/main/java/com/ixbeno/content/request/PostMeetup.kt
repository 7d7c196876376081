package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * type is 1-based; address is left out (null) when the place is not shown. Photos go under "img[]".
 */
data class PostMeetup(
    val type: String,
    val content: String,
    val address: String?
) : RequestModel<Success>() {

    override val api_name: String = "post_meetup"

    override fun response(): Class<Success> = Success::class.java
}
