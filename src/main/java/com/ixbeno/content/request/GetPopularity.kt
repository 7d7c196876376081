/*
 * List request for the "get_popularity" call with no parameters; each row is typed as
 * PopularityItem and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.PopularityItem

/** The signed-in user's popularity rows. */
class GetPopularity : ListRequestModel<PopularityItem>() {

    override val api_name: String = "get_popularity"

    override fun responseItem(): Class<PopularityItem> = PopularityItem::class.java

    override fun lastMark(data: PopularityItem): String? = null
}
