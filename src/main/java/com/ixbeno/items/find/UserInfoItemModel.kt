/*
 * Turns a UserInfo into the texts, counts and badge a user row shows. UserInfoItemModel holds that
 * model as a list row, and info reads it back. upgradeClickListener opens the premium offer from a
 * locked row.
 */
package com.ixbeno.items.find

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.content.response.UserInfo
import com.ixbeno.content.response.ageFrom
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.PremiumDialogs
import com.sudy.cougar.R

/** What a user row of the find and recommend lists shows. */
class ItemUserInfoModel(private val user: UserInfo) : IModel {
    val id = user.user_id

    fun userId() = id

    fun nickname() = user.realname

    fun avatarUrl() = user.avatar

    /**
     * The age is always present, because an Int is never empty text. Only the occupation can drop
     * out: age 25 with no occupation gives "25".
     */
    fun baseInfo() = listOf(ageFrom(user.birthday_timestamp).toString(), user.occupation).filter { it.isNotEmpty() }.joinToString(" / ")

    /**
     * Empty parts are left out, so a city alone gives "LA".
     */
    fun locationTime() = listOf(user.city, user.state, user.country).filter { it.isNotEmpty() }.joinToString(", ")

    /**
     * The greeting words win, and the signature shows only when they are empty.
     */
    fun signature() = user.greeting_words.ifEmpty { user.signature }

    /** The badge of a verified user, null for none. */
    fun verifyIcon(): Int? = if (verifyTypeOf(user.is_verify, user.verify_type) == VerifyType.NONE) null else R.mipmap.ic_beauty_list

    fun isVip() = user.is_vip == "1"

    fun photoCount() = user.images_count.toIntOrNull() ?: 0

    /**
     * Counts only videos. Text that is not a number counts as 0.
     */
    fun mediaCount() = user.video_count.toIntOrNull() ?: 0

    fun voiceCount() = user.audio_count.toIntOrNull() ?: 0

    fun socialType() = user.contact_info_type
}

class UserInfoItemModel(user: UserInfo) : RecyclerItemViewModel<ItemUserInfoModel>() {
    override val initModel = ItemUserInfoModel(user)

    val info get() = currentModel()
}

/** The upgrade button of a locked row: the premium offer. */
fun upgradeClickListener(viewHolder: ItemViewHolder): (MaterialDialog) -> Unit = {
    PremiumDialogs.showPremiumDialog(viewHolder.itemView.context)
}
