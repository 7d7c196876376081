package com.ixbeno.items.meetup

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/**
 * A meetup as the lists send it: type is 1-based against meetup_type_arr, images are URLs and
 * location is empty when the place is not shown.
 */
data class MeetupModel(
    val id: String,
    val userId: String,
    val avatar: String,
    val nickName: String,
    val content: String,
    val type: String,
    val images: List<String>,
    val location: String
) : IModel

class MeetupItemModel(meetup: MeetupModel) : RecyclerItemViewModel<MeetupModel>() {
    override val initModel = meetup
}
