/*
 * Pages the service price list through BaseListRequest.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetServicePriceList
import com.ixbeno.content.response.Service
import com.ixbeno.network.base.BaseListRequest

/** The prices a companion may offer. */
class ServicePriceRequest : BaseListRequest<Service>(GetServicePriceList()) {

    /**
     * Without a signed-in user, no request is sent and nothing answers.
     */
    override val isRequireLogin = true
}
