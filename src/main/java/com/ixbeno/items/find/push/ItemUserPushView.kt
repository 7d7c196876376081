/*
 * Binds one recycler row that shows two users side by side. Each view model field goes to a small
 * setter object, and the push type picks one of four card states through ChatPromptRouter. Each
 * state method sets every contact, picture, video, voice and nearby indicator for both users, so a
 * row reused from another state keeps none of the old indicators. Click bindings open the profile
 * of whichever user's half was tapped. All bindings are registered on the view holder's
 * disposables.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.jakewharton.rxbinding3.view.clicks
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity

class ItemUserPushView : IDefaultView<ItemUserPushViewModel> {

    companion object {

        /**
         * Contact icons are picked by the numeric contact type. The type text must parse to 0..7,
         * and text that does not parse falls back to index 0, the phone icon.
         */
        val contactIcons = intArrayOf(
                R.mipmap.ic_push_contact_phone, //telephone
                R.mipmap.ic_push_contact_email,
                R.mipmap.ic_push_contact_instagram,
                R.mipmap.ic_push_contact_kik,
                R.mipmap.ic_push_contact_snapchat,
                R.mipmap.ic_push_contact_skype,
                R.mipmap.ic_push_contact_wechat,
                R.mipmap.ic_push_contact_qq
        )

    }

    override val layoutId: Int get() {
        return R.layout.item_user_push
    }

    /**
     * Registers the data and click bindings each time a holder is bound. Every setter gets the
     * row's root view and looks up its child by id on each update.
     */
    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemUserPushViewModel, position: Int) {
        val view: View = viewHolder.itemView

        // Each add pairs a selector on the view model with the setter that writes that field into
        // this row. pushType goes to the router, which switches the card state.
        viewModel.toBind(viewHolder.disposables) {
            add({ username1 }, Username1Setter(view))
            add({ username2 }, Username2Setter(view))
            add({ baseInfo1 }, BaseInfo1Setter(view))
            add({ baseInfo2 }, BaseInfo2Setter(view))
            add({ avatar1 }, Avatar1Setter(view))
            add({ avatar2 }, Avatar2Setter(view))
            // The router gets this view so it can call the public state binders below.
            add({ pushType }, ChatPromptRouter(this@ItemUserPushView, view, viewModel))
            add({ vip1 }, Vip1Setter(view))
            add({ verify1 }, Verify1Setter(view))
            add({ vip2 }, Vip2Setter(view))
            add({ verify2 }, Verify2Setter(view))
        }
        // The whole row goes to bindEventTarget. Each user's half opens that user's profile with
        // the ID read from pushInfo when the click happens.
        viewModel.toEventBind(viewHolder.disposables) {
            addAction({ clicks() }, view to bindEventTarget(view, viewModel),
                    view.findViewById<LinearLayout>(ViewIds.linearLayout) to {
                        UserProfileActivity.start(view.context, viewModel.pushInfo().userId1())
                    },
                    view.findViewById<LinearLayout>(ViewIds.linearLayout2) to {
                        UserProfileActivity.start(view.context, viewModel.pushInfo().userId2())
                    })
        }

    }

    /**
     * The four public binders are the router's entry points. The more-photos and well-liked states
     * both end in bindMediaCounts and differ only in where the headline text is set.
     */
    fun bindMorePhotosState(view: View, viewModel: ItemUserPushViewModel) {
        showMorePhotosHint(view, viewModel)
    }

    fun bindWellLikedState(view: View, viewModel: ItemUserPushViewModel) {
        bindMediaCounts(view, viewModel)
    }

    /**
     * Chatting state. The router sets the headline before this call.
     */
    fun bindChattingState(view: View, viewModel: ItemUserPushViewModel) {
        bindContactIcons(view, viewModel)
    }

    fun bindNewbieState(view: View, viewModel: ItemUserPushViewModel) {
        bindNearestNewbie(view, viewModel)
    }

    /**
     * Sets the more-photos headline, then shows the same media counts as the well-liked state.
     */
    private fun showMorePhotosHint(view: View, viewModel: ItemUserPushViewModel) {
        view.findViewById<TextView>(ViewIds.filterContent).text = ResourceUtils.getString(R.string.wanna_view_more_photos)
        bindMediaCounts(view, viewModel)
    }

    /**
     * Shows the picture and video counts for both users on their own terms, so one user may show
     * both. Contacts, voice and nearby are hidden.
     */
    private fun bindMediaCounts(view: View, viewModel: ItemUserPushViewModel) {
        view.findViewById<ImageView>(ViewIds.contact1).visibility = View.GONE
        view.findViewById<ImageView>(ViewIds.contact2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.nearby1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.nearby2).visibility = View.GONE

        // A count that does not parse as an Int counts as 0 and hides the badge. Once it is above
        // 0, the second toInt cannot fail, and printing it again strips the formatting, so "03"
        // shows as "3".
        if ((viewModel.pushInfo().pictureCount1().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.picture1).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.picture1).text = viewModel.pushInfo().pictureCount1().toInt().toString()
        } else {
            view.findViewById<TextView>(ViewIds.picture1).visibility = View.GONE
        }
        if ((viewModel.pushInfo().pictureCount2().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.picture2).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.picture2).text = viewModel.pushInfo().pictureCount2().toInt().toString()
        } else {
            view.findViewById<TextView>(ViewIds.picture2).visibility = View.GONE
        }

        // Here videos do not depend on pictures, unlike in bindContactIcons.
        if ((viewModel.pushInfo().videoCount1().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.video1).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.video1).text = viewModel.pushInfo().videoCount1().toInt().toString()
        } else {
            view.findViewById<TextView>(ViewIds.video1).visibility = View.GONE
        }
        if ((viewModel.pushInfo().videoCount2().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.video2).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.video2).text = viewModel.pushInfo().videoCount2().toInt().toString()
        } else {
            view.findViewById<TextView>(ViewIds.video2).visibility = View.GONE
        }

        // Every state in this class hides the voice badges.
        view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.voice2).visibility = View.GONE
    }

    /**
     * Shows both contact icons plus at most one media badge per user: the picture count if above
     * 0, else the video count if above 0, else no badge.
     */
    private fun bindContactIcons(view: View, viewModel: ItemUserPushViewModel) {
        // Everything is hidden first, and the branches below turn on only what applies.
        view.findViewById<ImageView>(ViewIds.contact1).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds.contact2).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.picture1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.picture2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.video1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.video2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.voice2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.nearby1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.nearby2).visibility = View.GONE

        // The contact type text picks the icon by index, so "2" gives contactIcons[2] and "x"
        // falls back to contactIcons[0].
        view.findViewById<ImageView>(ViewIds.contact1).setImageResource(contactIcons.get(viewModel.pushInfo().contactType1().toIntOrNull() ?: 0))
        view.findViewById<ImageView>(ViewIds.contact2).setImageResource(contactIcons.get(viewModel.pushInfo().contactType2().toIntOrNull() ?: 0))
        // For example, pictureCount1 "4" with videoCount1 "9" shows only the picture badge with 4,
        // while pictureCount1 "0" with videoCount1 "9" shows only the video badge with 9.
        if ((viewModel.pushInfo().pictureCount1().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.picture1).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.picture1).text = viewModel.pushInfo().pictureCount1().toInt().toString()

            // These repeat the hides done above, so each branch stands on its own.
            view.findViewById<TextView>(ViewIds.video1).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
        } else {
            view.findViewById<TextView>(ViewIds.picture1).visibility = View.GONE
            if ((viewModel.pushInfo().videoCount1().toIntOrNull() ?: 0) > 0) {
                view.findViewById<TextView>(ViewIds.video1).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.video1).text = viewModel.pushInfo().videoCount1().toInt().toString()

                view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
            } else {
                view.findViewById<TextView>(ViewIds.video1).visibility = View.GONE
                view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
            }
        }

        // For the second user, pictures take priority. The video count is shown only when there are
        // no pictures.
        if ((viewModel.pushInfo().pictureCount2().toIntOrNull() ?: 0) > 0) {
            view.findViewById<TextView>(ViewIds.picture2).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.picture2).text = viewModel.pushInfo().pictureCount2().toInt().toString()

            view.findViewById<TextView>(ViewIds.video2).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.voice2).visibility = View.GONE
        } else {
            view.findViewById<TextView>(ViewIds.picture2).visibility = View.GONE
            if ((viewModel.pushInfo().videoCount2().toIntOrNull() ?: 0) > 0) {
                view.findViewById<TextView>(ViewIds.video2).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.video2).text = viewModel.pushInfo().videoCount2().toInt().toString()
            } else {
                view.findViewById<TextView>(ViewIds.video2).visibility = View.GONE
            }
            view.findViewById<TextView>(ViewIds.voice2).visibility = View.GONE
        }
    }

    /**
     * Newbie state: sets the nearest-newbie headline, hides every contact and media indicator, and
     * shows each user's nearby text instead.
     */
    private fun bindNearestNewbie(view: View, viewModel: ItemUserPushViewModel) {
        view.findViewById<TextView>(ViewIds.filterContent).text = ResourceUtils.getString(R.string.your_nearest_newbie)

        view.findViewById<ImageView>(ViewIds.contact1).visibility = View.GONE
        view.findViewById<ImageView>(ViewIds.contact2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.picture1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.picture2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.video1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.video2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.voice1).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.voice2).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.nearby1).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.nearby2).visibility = View.VISIBLE

        view.findViewById<TextView>(ViewIds.nearby1).text = viewModel.pushInfo().nearbyText1()
        view.findViewById<TextView>(ViewIds.nearby2).text = viewModel.pushInfo().nearbyText2()
    }
}
