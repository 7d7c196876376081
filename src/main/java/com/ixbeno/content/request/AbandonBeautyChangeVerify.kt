package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Drops a rejected new verification photo; the old verification stays.
 */
class AbandonBeautyChangeVerify : RequestModel<Success>() {

    override val api_name: String = "abandon_beauty_change_verify"

    override fun response(): Class<Success> = Success::class.java
}
