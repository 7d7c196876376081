/*
 * Binds a user card in a recycler list from viewModel.info. It sets the name, a rounded avatar and
 * three info texts, then the verification and VIP badges, the photo, media and voice counts, a
 * social-contact icon and a click handler. Each optional view is set to VISIBLE or GONE on every
 * bind, so a recycled holder does not keep a badge or count from an earlier row. The constructor's
 * viewType chooses what a click requires before the profile opens.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.drawable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.enums.ContactIcons
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager

/**
 * With the default of 0, a click always opens the profile; 1 and 2 gate it on the current user's
 * status in UserService.
 */
class ItemUserInfoView(private val viewType: Int = 0) : IDefaultView<UserInfoItemModel> {
    override val layoutId: Int = R.layout.item_sudy_user


    override fun bind(viewHolder: ItemViewHolder, viewModel: UserInfoItemModel, position: Int) {
        viewHolder.itemView.findViewById<TextView>(ViewIds.item_sudy_user_name).text = viewModel.info.nickname()
        GlideBuilder(viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_avatar), viewModel.info.avatarUrl()).apply {
            placeholder(R.mipmap.img_default_cougar_small_corner)
            // The avatar is requested as a 72dp square, converted to whole pixels, with a 2dp
            // corner radius.
            size(72.dp.toInt())
            corner(2.dp)
        }.load()
        viewHolder.itemView.findViewById<TextView>(ViewIds.item_sudy_user_base_info).text = viewModel.info.baseInfo()
        viewHolder.itemView.findViewById<TextView>(ViewIds.item_sudy_user_location_time).text = viewModel.info.locationTime()
        viewHolder.itemView.findViewById<TextView>(ViewIds.item_sudy_user_signature).text = viewModel.info.signature()
        // A null verifyIcon hides the badge; a non-null one is turned into a drawable and shown.
        if (viewModel.info.verifyIcon() != null) {
            viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_verify).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_verify).setImageDrawable(viewModel.info.verifyIcon()!!.drawable)
        } else viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_verify).visibility = View.GONE
        // Two separate VIP views are shown or hidden together.
        if (viewModel.info.isVip()) {
            viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_vip).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(ViewIds.vip).visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<ImageView>(ViewIds.item_sudy_user_vip).visibility = View.GONE
            viewHolder.itemView.findViewById<ImageView>(ViewIds.vip).visibility = View.GONE
        }

        // Only a positive count shows its label, e.g. photoCount 3 shows "3"; a count of 0 hides
        // it.
        if (viewModel.info.photoCount() > 0) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.photo_number).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(ViewIds.photo_number).setText("${viewModel.info.photoCount()}")
        } else viewHolder.itemView.findViewById<TextView>(ViewIds.photo_number).visibility = View.GONE
        if (viewModel.info.mediaCount() > 0) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.media_number).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(ViewIds.media_number).setText("${viewModel.info.mediaCount()}")
        } else viewHolder.itemView.findViewById<TextView>(ViewIds.media_number).visibility = View.GONE
        if (viewModel.info.voiceCount() > 0) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.voice_number).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(ViewIds.voice_number).setText("${viewModel.info.voiceCount()}")
        } else viewHolder.itemView.findViewById<TextView>(ViewIds.voice_number).visibility = View.GONE

        // An empty socialType hides the icon.
        if (viewModel.info.socialType().isNotEmpty()) {
            viewHolder.itemView.findViewById<ImageView>(ViewIds.socialIcon).visibility = View.VISIBLE
            // If ContactIcons.getIconRes throws, the stack trace is printed and the icon stays
            // visible with whatever image the view already held.
            try {
                viewHolder.itemView.findViewById<ImageView>(ViewIds.socialIcon).setImageResource(ContactIcons.getIconRes(viewModel.info.socialType()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else viewHolder.itemView.findViewById<ImageView>(ViewIds.socialIcon).visibility = View.GONE

        // The listener is replaced on every bind and captures this row's viewModel, so a recycled
        // row opens the right user.
        viewHolder.itemView.setOnClickListener {
            // A viewType other than 0, 1 or 2 makes the click do nothing.
            when (viewType) {
                2 -> {
                    // Either verification or VIP is enough; a user with neither gets the unlock
                    // dialog.
                    if (!UserService.isVerified() && !UserService.isVip()) {
                        UnlockFeatureDialog(it.context, true, false).show2()
                    } else {
                        UserProfileActivity.start(it.context, viewModel.info.userId())
                    }
                }
                1 -> {
                    if (UserService.isVip()) {
                        UserProfileActivity.start(it.context, viewModel.info.userId())
                    } else {
                        // The stored pay route is cleared before the dialog appears; the upgrade
                        // button's handler comes from upgradeClickListener with this holder.
                        PayRouteManager.clearRoute()
                        MaterialDialog(viewHolder.itemView.context).show {
                            title(R.string.unlock)
                            message(R.string.upgrade_to_premium_to_check)
                            positiveButton(R.string.upgrade, click = upgradeClickListener(viewHolder))
                            negativeButton(R.string.cancel)
                        }
                    }
                }
                0 -> UserProfileActivity.start(it.context, viewModel.info.userId())
            }
        }
    }
}
