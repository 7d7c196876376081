/*
 * Builds a push card's data from one group's users. It takes the first two users and keeps their
 * names, info lines, avatars, badges, counts, contact types and nearby texts side by side.
 * ItemUserPushViewModel hands the model out through pushInfo().
 */
package com.ixbeno.items.find.push

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.PushUser
import com.ixbeno.content.response.ageFrom

/** A push card: two users of one group ([pushType], as the hot list's push requests name them). */
class ItemUserPushModel(val pushType: String, users: Array<PushUser>) : IModel {
    private val first = users[0]
    /**
     * Needs at least one user. With only one, the same user fills both sides.
     */
    private val second = users.getOrElse(1) { users[0] }

    val username1 = first.realname
    val username2 = second.realname
    val baseInfo1 = baseInfo(first)
    val baseInfo2 = baseInfo(second)
    val avatar1 = first.avatar
    val avatar2 = second.avatar
    val vip1 = first.is_vip == "1"
    val vip2 = second.is_vip == "1"
    /**
     * Only is_verify "2" counts as verified here.
     */
    val verify1 = first.is_verify == "2"
    val verify2 = second.is_verify == "2"

    /**
     * Age 30 in city "LA" gives "30 / LA / ", and an empty city still keeps both separators.
     */
    private fun baseInfo(user: PushUser) = "${ageFrom(user.birthday_timestamp)} / ${user.city} / "

    fun userId1() = first.user_id
    fun userId2() = second.user_id
    /**
     * The counts stay raw strings, while the vip and verify flags above are turned into Booleans.
     */
    fun pictureCount1() = first.images_count
    fun pictureCount2() = second.images_count
    fun videoCount1() = first.video_count
    fun videoCount2() = second.video_count
    fun contactType1() = first.contact_info_type
    fun contactType2() = second.contact_info_type
    fun nearbyText1() = first.nearby
    fun nearbyText2() = second.nearby
}

class ItemUserPushViewModel(pushType: String, users: Array<PushUser>) : RecyclerItemViewModel<ItemUserPushModel>() {
    override val initModel = ItemUserPushModel(pushType, users)

    fun pushInfo() = currentModel()
}
