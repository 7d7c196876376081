package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Voice

/** Sent with the part "voice": the profile's voice, voice_length in seconds. */
data class UploadRecord(val voice_length: String) : RequestModel<Voice>() {

    override val api_name: String = "upload_record"

    override fun response(): Class<Voice> = Voice::class.java
}
