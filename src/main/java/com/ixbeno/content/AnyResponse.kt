package com.ixbeno.content

/**
 * The envelope of a raw upload reply, read only for its code and message.
 */
data class AnyResponse(var code: String = "", var message: String? = null)
