/*
 * Parameterless request for the "get_show_ads" call, typed to a ShowAds reply, with the inherited
 * key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.ShowAds

class GetShowAds : RequestModel<ShowAds>() {

    override val api_name: String = "get_show_ads"

    override fun response(): Class<ShowAds> = ShowAds::class.java
}
