package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.items.talks.ItemTalkModel

/** The talks (questions to answer) of the talks page, by page. */
class GetTalkList : ListRequestModel<ItemTalkModel>() {

    override val api_name: String = "get_talk_list"

    override fun responseItem(): Class<ItemTalkModel> = ItemTalkModel::class.java

    override fun lastMark(data: ItemTalkModel): String? = null
}
