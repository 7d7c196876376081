/*
 * Builds the rows of the VIP screen from the current user state and rebuilds them whenever a
 * BecomeVip or BecomeVipFailure event arrives. generateList picks one of two fixed row layouts
 * depending on UserService.isTypeD(), and returns an empty list when no user is logged in. The
 * first list is built once, when the view model is constructed. After that, transformMutation
 * turns each event into a SetData mutation that replaces the whole list. Every rebuild for a
 * logged-in non-VIP user also writes the "Traceless" preference back to false.
 */
package com.ixbeno.ui.vip

import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.SetData
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2
import com.adgvcxz.recyclerviewmodel.RecyclerModel as i_2
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel as l
import com.torririx.base.util.ex.toObservable
import com.ixbeno.UserService
import com.ixbeno.items.vip.CommentRestrictionItem
import com.ixbeno.items.vip.MessagePermissionItem
import com.ixbeno.items.vip.VerificationItem
import com.ixbeno.items.vip.VipDividerItem
import com.ixbeno.items.vip.VipExclusiveItem
import com.ixbeno.items.vip.VipFooterItem
import com.ixbeno.items.vip.VipHeaderItem
import com.ixbeno.items.vip.VipInfoItem
import com.ixbeno.items.vip.VipMessagePermissionItem
import com.ixbeno.items.vip.VipPlansItem
import com.ixbeno.items.vip.VipPremiumItem
import com.ixbeno.items.vip.VipPrivilegeTitleItem
import com.ixbeno.items.vip.VipSettingItem
import com.ixbeno.items.vip.VipSettingsTitleItem
import com.ixbeno.items.vip.VipSpecialItem
import com.ixbeno.items.vip.VipSwitchItem
import com.ixbeno.items.vip.VipToggleItem
import com.ixbeno.items.vip.VipUpgradeItem
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BecomeVipFailure
import com.ixbeno.utils.enums.MessagePermission
import io.reactivex.Observable

class VipViewModel : l() {

    /**
     * Built once at construction, so the rows reflect the user state at that moment until an event
     * triggers a rebuild.
     */
    private val list = i_2(generateList(), false)

    /**
     * Returns the same instance each time; later changes arrive only as SetData mutations.
     */
    override val initModel: i_2 get() = list

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // mergeArray keeps the original mutations flowing unchanged. Each event of either type
        // adds one SetData built from a fresh generateList(), so flags such as VIP status and
        // verification are read again.
        return Observable.mergeArray(mutation,
                Observable.merge(
                        BecomeVipFailure::class.java.toObservable(),
                        BecomeVip::class.java.toObservable()
                ).map {
                    SetData(generateList())
                })
    }

    private fun generateList(): MutableList<h_2<out com.adgvcxz.IModel>> {
        val models = mutableListOf<h_2<out com.adgvcxz.IModel>>()
        // With no user, nothing is added and the preference is not touched, so the list stays
        // empty.
        if (UserService.getUser() != null) {
            if (!UserService.isVip()) {
                // Non-VIP users lose the traceless setting
                UserService.getPrefs()?.edit()?.apply {
                    putBoolean("Traceless", false)
                    apply()
                }
            }
            // Both layouts have 14 rows. This one uses VipMessagePermissionItem and adds the
            // exclusive, premium and special rows. The other layout uses MessagePermissionItem and
            // adds the upgrade, info and footer rows instead.
            if (UserService.isTypeD()) {
                models.add(VipHeaderItem())
                models.add(VipPlansItem())
                // The flag is true only when the strict permission equals
                // MessagePermission.Allowed.instance; any other value gives false.
                models.add(VipMessagePermissionItem(UserService.getStrictMessagePermission() == MessagePermission.Allowed.instance))
                models.add(VipPrivilegeTitleItem())
                models.add(VipSwitchItem())
                models.add(VipExclusiveItem())
                models.add(VipToggleItem())
                models.add(VipDividerItem())
                models.add(VipPremiumItem())
                models.add(VipSpecialItem())
                models.add(VipSettingsTitleItem())
                models.add(VipSettingItem())
                // The verification and comment-restriction flags are captured when the list is
                // built and refresh only on the next rebuild.
                models.add(VerificationItem(UserService.isFullyVerified()))
                models.add(CommentRestrictionItem(UserService.isCommentRestricted()))
            } else {
                models.add(VipHeaderItem())
                models.add(VipPlansItem())
                // This is the same Allowed comparison as the type-D branch, but it feeds a
                // different item class.
                models.add(MessagePermissionItem(UserService.getStrictMessagePermission() == MessagePermission.Allowed.instance))
                models.add(VipPrivilegeTitleItem())
                models.add(VipSwitchItem())
                models.add(VipToggleItem())
                models.add(VipDividerItem())
                models.add(VipSettingsTitleItem())
                models.add(VipUpgradeItem())
                models.add(VipInfoItem())
                models.add(VipSettingItem())
                models.add(VerificationItem(UserService.isFullyVerified()))
                models.add(CommentRestrictionItem(UserService.isCommentRestricted()))
                models.add(VipFooterItem())
            }
        }
        // A new mutable list is returned on every call, so each SetData carries its own list.
        return models
    }
}
