/*
 * Parameterless request for the "delete_voice" call, typed to Success; as a plain class, its
 * instances compare by identity.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** Removes the profile's voice. */
class DeleteVoice : RequestModel<Success>() {

    override val api_name: String = "delete_voice"

    override fun response(): Class<Success> = Success::class.java
}
