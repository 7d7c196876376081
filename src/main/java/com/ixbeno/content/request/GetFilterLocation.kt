/*
 * Parameterless request for the "get_filter_location" call, typed to a FilterLocation reply and
 * keeping the inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.FilterLocation

class GetFilterLocation : RequestModel<FilterLocation>() {

    override val api_name: String = "get_filter_location"

    override fun response(): Class<FilterLocation> = FilterLocation::class.java
}
