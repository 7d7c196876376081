package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.items.talks.ItemAnswerModel

/** The answers to a talk: type "2" the most liked first, "1" the newest first. */
data class GetAnswerList(val talk_id: String, val type: String) : ListRequestModel<ItemAnswerModel>() {

    override val api_name: String = "get_answer_list"

    /** Each talk and order has its own cache. */
    override val key: String
        get() = super.key + talk_id + type

    override fun responseItem(): Class<ItemAnswerModel> = ItemAnswerModel::class.java

    override fun lastMark(data: ItemAnswerModel): String? = null
}
