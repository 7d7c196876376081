package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * reason: the checked reasons joined by ","; feedback: free text.
 */
data class Deactivate(val reason: String, val feedback: String) : RequestModel<Success>() {

    override val api_name: String = "deactivate"

    override fun response(): Class<Success> = Success::class.java
}
