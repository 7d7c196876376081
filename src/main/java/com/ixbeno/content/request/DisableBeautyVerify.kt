/*
 * Parameterless request for the "disable_beauty_verify" call, typed to a Success reply; it
 * declares no fields.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Hides the beauty verification from others.
 */
class DisableBeautyVerify : RequestModel<Success>() {

    override val api_name: String = "disable_beauty_verify"

    override fun response(): Class<Success> = Success::class.java
}
