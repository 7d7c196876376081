/*
 * List request for the "get_service_price_list" call with no parameters; each item is typed as
 * Service and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Service

class GetServicePriceList : ListRequestModel<Service>() {

    override val api_name: String = "get_service_price_list"

    override fun responseItem(): Class<Service> = Service::class.java

    override fun lastMark(data: Service): String? = null
}
