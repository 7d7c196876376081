package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * A companion application for review; a new recording goes with it as the part "voice". services is
 * a comma list of price ids; the hours are in timezone; pause_service "1" stops taking orders.
 */
data class SubmitCompanion(
    val voice_length: String,
    val contact_type: String,
    val contact_content: String,
    val services: String,
    val start_time: String,
    val end_time: String,
    val timezone: String,
    val pause_service: String,
    val language: String,
    val occupation: String
) : RequestModel<Success>() {

    override val api_name: String = "submit_companion"

    override fun response(): Class<Success> = Success::class.java
}
