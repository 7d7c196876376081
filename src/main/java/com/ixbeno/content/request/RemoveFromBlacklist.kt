/*
 * Request for the "remove_from_blacklist" call with one to_user_id; as a data class, two requests
 * for one user are equal.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** Unblocks a user that AddToBlacklist blocked. */
data class RemoveFromBlacklist(val to_user_id: String) : RequestModel<Success>() {

    override val api_name: String = "remove_from_blacklist"

    override fun response(): Class<Success> = Success::class.java
}
