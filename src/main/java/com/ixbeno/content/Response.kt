package com.ixbeno.content

/**
 * The reply envelope: code "200" means success, and then data holds the reply body as any JSON.
 */
data class Response(var code: String = "", var message: String? = null, var data: Any? = null)
