/*
 * Request for the "delete_moment" call, carrying one moment_id and typed to a Success reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

data class DeleteMoment(val moment_id: String) : RequestModel<Success>() {

    override val api_name: String = "delete_moment"

    override fun response(): Class<Success> = Success::class.java
}
