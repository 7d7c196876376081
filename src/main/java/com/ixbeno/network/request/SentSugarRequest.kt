/*
 * Pages the sent sugars; the first page is cached, and signed out it gives no items.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetSentSugarList
import com.ixbeno.content.response.SugarModel
import com.ixbeno.network.base.BaseListRequest

class SentSugarRequest : BaseListRequest<SugarModel>(GetSentSugarList()) {

    override val isRequireLogin = true
}
