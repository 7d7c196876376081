package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** A new moment of the signed-in user: its text; its photos go with it as the upload "img[]". */
data class PostMoment(val content: String) : RequestModel<Success>() {

    override val api_name: String = "post_moment"

    override fun response(): Class<Success> = Success::class.java
}
