/*
 * Opens SendGiftActivity for the first ProfileViewModel's user, passing whether the profile's sex
 * is "1" and its realname, and does nothing when no such model exists.
 */
package com.ixbeno.ui.common

import com.ixbeno.content.response.UserProfile
import com.ixbeno.items.profile.ProfileAvatarModel
import com.ixbeno.items.profile.ProfileViewModel

class SendGiftAction(private val activity: UserProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.items().filterIsInstance<ProfileViewModel>().firstOrNull()?.let { model ->
            SendGiftActivity.start(activity, (model.h() as ProfileAvatarModel).userId, (activity.model.first as UserProfile).sex == "1", (activity.model.first as UserProfile).realname)
        }
    }
}
