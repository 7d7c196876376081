/*
 * Decides whether to open the verification dialog for the viewed user or to show a permission
 * prompt instead. The decision rests on the strict message permission and the current user's
 * type-D, certified, verified and VIP flags. Target data comes from the first ProfileViewModel in
 * the activity's items, and nothing happens when there is none.
 */
package com.ixbeno.ui.common

import com.ixbeno.UserService
import com.ixbeno.dialog.OtherVerifyDialog
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.items.profile.ProfileAvatarModel
import com.ixbeno.items.profile.ProfileViewModel
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.pay.PayRoute

class PermissionCheckAction(private val activity: UserProfileActivity) : () -> Unit {
    override fun invoke() {
        val permission = UserService.instance.getStrictMessagePermission()
        activity.items().filterIsInstance<ProfileViewModel>().firstOrNull()?.let { model ->
            val s = (model.h() as ProfileAvatarModel).userId
            // True when the viewed user is not verified.
            val z = !(model.h() as ProfileAvatarModel).isVerified
            // Falls back to an empty string when the user has no verifications.
            val s1 = (model.h() as ProfileAvatarModel).verifications.firstOrNull()?.second ?: ""
            // Built before the branch so that both dialog.show2() paths share the same instance.
            val dialog = OtherVerifyDialog(activity, s, z, s1)
            // Order matters: a timed privilege handles itself first, then type-D users, then the
            // general check, and only the remaining cases reach the dialog.
            when {
                permission is MessagePermission.TimedPrivilege ->
                    permission.handle(activity, 0)
                // Type-D users without Allowed permission who are not certified get ReviewPending
                // if VIP, otherwise NoVip.
                UserService.instance.isTypeD() ->
                    if (permission != MessagePermission.Allowed.instance && !UserService.instance.isCertified()) {
                        if (UserService.instance.isVip()) {
                            MessagePermission.ReviewPending.instance.handle(activity, 0)
                        } else {
                            MessagePermission.NoVip.instance.handle(activity, 0)
                        }
                    } else {
                        dialog.show2()
                    }
                // Example: a certified non-VIP user who is not verified and lacks Allowed reaches
                // the unlock-feature dialog, while a non-certified VIP gets ReviewPending.
                permission != MessagePermission.Allowed.instance
                        && (!UserService.instance.isCertified() || (!UserService.instance.isVerified() && !UserService.instance.isVip())) ->
                    if (!UserService.instance.isCertified() && !UserService.instance.isVip()) {
                        MessagePermission.NoVip.instance.handle(activity, 0)
                    } else if (UserService.instance.isVip()) {
                        MessagePermission.ReviewPending.instance.handle(activity, 0)
                    } else {
                        UnlockFeatureDialog(activity, true, feature = PayRoute.PayFeature.instance).show2()
                    }
                else ->
                    dialog.show2()
            }
        }
    }
}
