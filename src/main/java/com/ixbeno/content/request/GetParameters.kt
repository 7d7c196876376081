/*
 * Parameterless request for the "get_parameters" call, typed to a Parameters reply, with the
 * inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Parameters

class GetParameters : RequestModel<Parameters>() {

    override val api_name: String = "get_parameters"

    override fun response(): Class<Parameters> = Parameters::class.java
}
