/*
 * A request with no fields: the api name selects the call, and the reply parses as Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Shows the hidden beauty verification again.
 */
class RestoreBeautyVerify : RequestModel<Success>() {

    override val api_name: String = "restore_beauty_verify"

    override fun response(): Class<Success> = Success::class.java
}
