package com.ixbeno.items.profile

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile

/** A model that carries a user's contact details. */
interface ProfileContactModel {
    fun contacts(): List<ContactInfo>
}

/** The name row of a profile: name, badges and the contact details (shown once unlocked). */
class ProfileUsernameModel(private val user: UserProfile, private val detail: UserDetail) : IModel, ProfileContactModel {
    fun userId() = user.user_id
    fun userName() = user.realname
    fun isPremium() = user.isVip()
    fun isVerified() = user.is_verify == "2"
    fun isContactUnlocked() = detail.can_view_contact_info == "1"
    override fun contacts() = detail.contact_info
}

class ProfileUsernameViewModel(user: UserProfile, detail: UserDetail) : RecyclerItemViewModel<ProfileUsernameModel>() {
    override val initModel = ProfileUsernameModel(user, detail)
}
