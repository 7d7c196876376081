package com.ixbeno.content.response

import com.ixbeno.content.BaseContent
import com.ixbeno.items.sugar.ItemSugarModel
import com.ixbeno.items.sugar.ItemSugarViewModel

/** One sent or received sugar: the other user and the sugar of the catalogue. */
data class SugarModel(
    var sugar_id: String = "",
    var user_id: String = "",
    var realname: String = "",
    var avatar: String = "",
    var sugar_subject: String = "",
    var is_read: String = "0"
) : BaseContent() {
    fun toViewModel() = ItemSugarViewModel(ItemSugarModel(sugar_id, user_id, realname, avatar, sugar_subject))
}
