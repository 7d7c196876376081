/*
 * Renders one meetup posted by another user in a recycler list and wires its actions. initView
 * styles the apply button when the row view is set up, while bind fills the row from the
 * MeetupItemModel's current meetup and resets the visibility of each optional view. Tapping apply
 * checks chat permission through MessageManager. When chat is allowed, it sends a per-type
 * greeting at most once, tracked by a string set in the user's prefs, and then opens a private
 * chat.
 */
package com.ixbeno.items.meetup

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.rong.IMMessage
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.utils.ex.GlideBuilder
import io.rong.message.TextMessage
import top.defaults.drawabletoolbox.DrawableBuilder

class ItemMeetupView(fragment: Fragment) : IDefaultView<MeetupItemModel>{
    override val layoutId: Int = R.layout.item_meet_up

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        // Gives the apply button an outlined, rounded background with a 2 dp stroke in color c1;
        // bind later decides whether the button shows and what a tap does.
        view.findViewById<Button>(ViewIds.apply).background = DrawableBuilder().apply {
            strokeWidth(ResourceUtils.dpToPx(2).toInt())
            strokeColor(ResourceUtils.getColor(R.color.c1))
            rounded()
        }.build()
        return super.initView(view, parent)
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: MeetupItemModel, position: Int) {
        val itemView = viewHolder.itemView
        val meetup = viewModel.currentModel()

        // Hidden when the meetup's userId equals the signed-in user's user_id, so the chat action
        // is not offered on one's own post.
        itemView.findViewById<Button>(ViewIds.apply).visibility =
                if (meetup.userId == UserService.getUser()?.user_id) View.GONE else View.VISIBLE
        GlideBuilder(itemView.findViewById(ViewIds.avatar), meetup.avatar).apply {
            placeholder(R.mipmap.ic_default_photo_circle)
            circleCrop()
            load()
        }
        itemView.findViewById<ImageView>(ViewIds.avatar).setOnClickListener {
            UserProfileActivity.Launcher.start(itemView.context, meetup.userId)
        }
        itemView.findViewById<TextView>(ViewIds.nickName).text = meetup.nickName

        itemView.findViewById<TextView>(ViewIds.content).text = meetup.content
        itemView.setOnClickListener {
            itemView.findViewById<TextView>(ViewIds.content).clearFocus()
        }

        // type is text counted from 1: type "1" reads index 0 of meetup_want_arr, and type "3"
        // reads index 2.
        itemView.findViewById<TextView>(ViewIds.lookingFor).text =
                ResourceUtils.getStringArray(R.array.meetup_want_arr)[meetup.type.toInt() - 1]

        val imageViews = listOf(
                itemView.findViewById<ImageView>(ViewIds.image1),
                itemView.findViewById<ImageView>(ViewIds.image2),
                itemView.findViewById<ImageView>(ViewIds.image3))
        // Resets all three slots first: with no images every slot collapses, otherwise each
        // becomes INVISIBLE so unused slots keep their space; with two URLs, the zip below leaves
        // image1 and image2 visible and image3 invisible.
        imageViews.forEach { image ->
            if (meetup.images.isEmpty())
                image.visibility = View.GONE
            else
                image.visibility = View.INVISIBLE
        }
        // zip stops at the shorter list, so at most three images are shown and extra URLs are
        // ignored; each shown image gets a listener built from its view/URL pair, the meetup, all
        // three views and its index.
        imageViews.zip(meetup.images).forEachIndexed { i, pair ->
            val (image, url) = pair
            image.visibility = View.VISIBLE
            GlideBuilder(image, url).apply {
                placeholder(R.mipmap.img_default_light_big)
                load()
            }
            image.setOnClickListener(MeetupImageClickListener(pair, meetup, imageViews, i))
        }

        itemView.findViewById<Button>(ViewIds.apply).setOnClickListener {
            // When chat is not allowed, the returned permission object handles the tap with the
            // context, the code 6, the meetup owner's id and the holder's disposables.
            val check = MessageManager.checkPermission2(meetup.userId) { false }
            if (check.canChat) {
                val prefs = UserService.getPrefs()
                // Meetup types already sent to this user, so the greeting is only sent once per type
                val appliedMeetups = prefs?.getStringSet2("meet_up_" + meetup.userId) ?: emptySet()

                if (meetup.type !in appliedMeetups) {
                    val otherUserId = meetup.userId
                    val msgContent = ResourceUtils.getStringArray(R.array.meetup_message_arr)[meetup.type.toInt() - 1]
                    IMMessage.sendMessage2(otherUserId, TextMessage(msgContent), msgContent)
                    // commit writes the updated set, the old set plus this type, before the chat
                    // screen is started below.
                    UserService.getPrefs()?.edit2()?.apply {
                        putStringSet("meet_up_" + meetup.userId, appliedMeetups + meetup.type)
                    }?.commit()
                }
                // The chat opens whether or not a greeting was sent on this tap.
                IMUtil.startPrivateChat(itemView.context, meetup.userId, meetup.nickName)
            } else check.permission?.handle(itemView.context, 6, meetup.userId, viewHolder.disposables)
        }

        // An empty location string hides the label instead of leaving a blank line.
        itemView.findViewById<TextView>(ViewIds.location).text = meetup.location
        itemView.findViewById<TextView>(ViewIds.location).visibility =
                if (meetup.location != "")
                    View.VISIBLE
                else
                    View.GONE
    }


}
