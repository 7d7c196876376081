/*
 * Pages the received sugars, keeping the first page in the cache; it completes empty while signed
 * out.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetReceivedSugarList
import com.ixbeno.content.response.SugarModel
import com.ixbeno.network.base.BaseListRequest

class ReceivedSugarRequest : BaseListRequest<SugarModel>(GetReceivedSugarList()) {

    override val isRequireLogin = true
}
