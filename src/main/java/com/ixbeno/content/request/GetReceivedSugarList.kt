/*
 * List request for the "get_received_sugar_list" call; items are typed as SugarModel, shared with
 * GetSentSugarList, and lastMark is always null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.SugarModel

class GetReceivedSugarList : ListRequestModel<SugarModel>() {

    override val api_name: String = "get_received_sugar_list"

    override fun responseItem(): Class<SugarModel> = SugarModel::class.java

    override fun lastMark(data: SugarModel): String? = null
}
