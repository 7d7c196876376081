package com.ixbeno.network.request.contact

import com.ixbeno.content.request.ViewContactInfoAds
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest

/** Opens a user's contact info after an ad was watched. */
class ViewContactInfoAdsRequest(userId: String) : BaseRequest<Success>(ViewContactInfoAds(userId)) {

    override val checkUser = true
}
