package com.ixbeno.items.find

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.request.FollowUser
import com.ixbeno.content.response.RecommendUser
import com.ixbeno.utils.ToggleFollowEvent
import com.ixbeno.utils.enums.ContactIcons
import com.ixbeno.utils.enums.VerifyType
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable

/** What a hot-user row shows of one user. */
class ItemHotUserModel(user: RecommendUser) : IModel {
    val userId = user.user_id
    val username = user.realname
    val baseInfo = listOf(user.age().toString(), user.city).filter { it.isNotEmpty() }.joinToString(" / ")
    val baseInfo2 = listOf(user.state, user.country).filter { it.isNotEmpty() }.joinToString(", ")
    val avatar = user.avatar
    val verifyType = verifyTypeOf(user.is_verify, user.verify_type)
    /** The contact type's icon, -1 for none. */
    val contact = if (user.contact_info_type.isEmpty()) -1 else ContactIcons.getIconRes(user.contact_info_type)
    val imageCount = user.images_count.toIntOrNull() ?: 0
    val videoCount = user.video_count.toIntOrNull() ?: 0
    val voiceCount = user.audio_count.toIntOrNull() ?: 0
    /** A tip's string id, 0 for none. */
    val recommendContent = 0
    val isVip = user.is_vip == "1"
    var isFollow = user.is_follow == "1"
    val isLikeEachOther = user.is_like_each_other == "1"
}

/** Only is_verify "2" counts; a beauty verification for "baby_beautiful", income otherwise. */
fun verifyTypeOf(isVerify: String, type: String) = when {
    isVerify != "2" -> VerifyType.NONE
    type == "baby_beautiful" -> VerifyType.BEAUTY
    else -> VerifyType.INCOME
}

/** A hot-user row; [paddingTop] for the first row and the one after a push card. */
class ItemHotUserViewModel(user: RecommendUser, val paddingTop: Boolean) : RecyclerItemViewModel<ItemHotUserModel>() {

    override val initModel = ItemHotUserModel(user)

    private class FollowChanged(val follow: Boolean) : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event == ToggleFollowEvent) {
            // "2" undoes a follow, "1" follows.
            FollowUser(currentModel().userId, if (currentModel().isFollow) "2" else "1").request().catchError()
                .map { FollowChanged(it.is_follow == "1") }
        } else super.mutate(event)

    override fun reduce(model: ItemHotUserModel, mutation: IMutation): ItemHotUserModel {
        if (mutation is FollowChanged) model.isFollow = mutation.follow
        return model
    }
}
