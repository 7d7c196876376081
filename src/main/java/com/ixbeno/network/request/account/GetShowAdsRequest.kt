/*
 * Fetches and caches ShowAds; signed out, nothing is sent, and errors show a toast.
 */
package com.ixbeno.network.request.account

import com.ixbeno.content.request.GetShowAds
import com.ixbeno.content.response.ShowAds
import com.ixbeno.network.base.BaseRequest

class GetShowAdsRequest : BaseRequest<ShowAds>(GetShowAds()) {

    override val checkUser = true
}
