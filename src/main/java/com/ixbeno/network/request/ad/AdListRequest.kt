/*
 * Pages the ad list; the first page is cached, and nothing is sent while signed out.
 */
package com.ixbeno.network.request.ad

import com.ixbeno.content.request.GetAdList
import com.ixbeno.content.response.AdModel
import com.ixbeno.network.base.BaseListRequest

class AdListRequest : BaseListRequest<AdModel>(GetAdList()) {

    override val isRequireLogin = true
}
