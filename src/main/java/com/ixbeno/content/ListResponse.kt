package com.ixbeno.content

/**
 * The envelope of a list reply, parsed with the item type given at run time.
 */
data class ListResponse<T>(var code: String = "", var message: String? = null, var data: List<T> = emptyList())
