package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A recorded voice; voice_length is in seconds. */
data class Voice(var voice_id: String = "", var voice_url: String = "", var voice_length: String = "") : BaseContent()
