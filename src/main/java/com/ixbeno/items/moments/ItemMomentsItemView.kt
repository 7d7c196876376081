/*
 * Renders one moment row in a list and sets its behavior from three constructor flags. The four
 * route methods choose a PayRoute for each action by the same precedence. bind adds click handling
 * on top of the base binding and, for the compact variant, restyles the row. setCommentLayout
 * either delegates to the base comment rendering or hides the comment block. The compact restyle
 * and the row click are applied only when hideComments is false.
 */
package com.ixbeno.items.moments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.MomentsDetailActivity
import com.ixbeno.ui.common.UserMomentsActivity
import com.ixbeno.utils.pay.PayRoute
import com.torririx.base.util.ex.ResourceUtils.getColor as color
import com.torririx.base.util.ex.ResourceUtils.dpToPx
import com.sudy.cougar.R

class ItemMomentsItemView(activity: Activity, private val hideComments: Boolean, private val compactHeader: Boolean = false, private val noHashTagLink: Boolean = false)
    : ItemMomentsView<ItemMomentsModel, ItemMomentsViewModel>(activity) {

    /**
     * compactHeader is checked before hideComments, so it wins when both are set. For example,
     * compactHeader=true with hideComments=true returns CompactHeaderComment, and DefaultComment
     * is returned only when both flags are false.
     */
    override fun commentRoute(): PayRoute {
        return when {
            compactHeader -> PayRoute.CompactHeaderComment
            hideComments -> PayRoute.HiddenCommentsComment
            else -> PayRoute.DefaultComment
        }
    }

    /**
     * Uses the same flag precedence as commentRoute, mapped to the like-related routes.
     */
    override fun likeRoute(): PayRoute {
        return when {
            compactHeader -> PayRoute.CompactHeaderModel
            hideComments -> PayRoute.HiddenCommentsModel
            else -> PayRoute.DefaultModel
        }
    }

    /**
     * Uses the same precedence for video playback routes.
     */
    override fun videoRoute(): PayRoute {
        return when {
            compactHeader -> PayRoute.CompactHeaderVideo
            hideComments -> PayRoute.HiddenCommentsVideo
            else -> PayRoute.DefaultVideo
        }
    }

    /**
     * Uses the same precedence for the video coin routes.
     */
    override fun videoCoinRoute(): PayRoute {
        return when {
            compactHeader -> PayRoute.CompactHeaderVideoCoin
            hideComments -> PayRoute.HiddenCommentsVideoCoin
            else -> PayRoute.DefaultVideoCoin
        }
    }

    /**
     * The base binding runs first, so the listeners and layout changes below are applied on top of
     * it.
     */
    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemMomentsViewModel, position: Int) {
        super.bind(viewHolder, viewModel, position)
        // When noHashTagLink is true, this method attaches no listener to the hashtag view.
        if (!noHashTagLink) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.hashTag).setOnClickListener {
                // viewModel.currentModel() is read at click time, so the values come from the currently bound
                // model.
                UserMomentsActivity.start(activity, "", viewModel.currentModel().hashTag, viewModel.currentModel().hashTagId)
            }
        }

        // With hideComments true, the row gets no whole-row click listener and none of the compact
        // styling below, even if compactHeader is set.
        if (!hideComments) {
            viewHolder.itemView.setOnClickListener {
                val model = viewModel.currentModel()
                // Ad entries open adUrl through an ACTION_VIEW intent, and every other entry opens
                // the detail screen by model id.
                if (model.isAd) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val s = model.adUrl
                    val uri = Uri.parse(if (s.startsWith("http")) s else "http://" + model.adUrl)
                    intent.data = uri
                    it.context.startActivity(intent)
                } else {
                    MomentsDetailActivity.start(it.context, model.id)
                }
            }

            if (compactHeader) {
                viewHolder.itemView.findViewById<LinearLayout>(ViewIds.headerLayout).visibility = View.GONE
                // INVISIBLE keeps vip in the layout. Its width is also cut to dpToPx(6), so it
                // leaves a small gap.
                viewHolder.itemView.findViewById<ImageView>(ViewIds.vip).visibility = View.INVISIBLE
                viewHolder.itemView.findViewById<ImageView>(ViewIds.vip).apply {
                    // The layout params are read, changed and assigned back. The reassignment is
                    // what makes the view request a new layout with the new width.
                    val layoutParams = layoutParams
                    layoutParams.width = dpToPx(6).toInt()
                    this.layoutParams = layoutParams
                }
                viewHolder.itemView.findViewById<TextView>(ViewIds.content).apply {
                    // Top 80 and bottom 20 are raw pixels, unlike the dpToPx(...) values used
                    // elsewhere.
                    setPadding(paddingLeft, 80, paddingRight, 20)
                    setTextColor(color(R.color.c4))
                }
                // The divider, line1 and line3 collapse to zero height, while line2 and topLine
                // stay at 1 pixel and remain as thin separators.
                viewHolder.itemView.findViewById<View>(ViewIds.divider).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = 0
                    this.layoutParams = layoutParams
                }
                viewHolder.itemView.findViewById<View>(ViewIds.line1).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = 0
                    this.layoutParams = layoutParams
                }
                viewHolder.itemView.findViewById<View>(ViewIds.line2).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = 1
                    this.layoutParams = layoutParams
                }
                viewHolder.itemView.findViewById<View>(ViewIds.line3).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = 0
                    this.layoutParams = layoutParams
                }
                viewHolder.itemView.findViewById<View>(ViewIds.topLine).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = 1
                    this.layoutParams = layoutParams
                }
                // Only the horizontal padding is set, to 4dp on each side, and the existing top
                // and bottom padding are kept.
                viewHolder.itemView.setPadding(dpToPx(4).toInt(), viewHolder.itemView.paddingTop, dpToPx(4).toInt(), viewHolder.itemView.paddingBottom)
            }
        }
    }

    /**
     * When hideComments is true, the base method is not called, so the comment list is not
     * rendered and its container is set to GONE.
     */
    override fun setCommentLayout(view: View, list: List<ItemMomentsCommentModel>, viewModel: ItemMomentsViewModel) {
        if (!hideComments)
            super.setCommentLayout(view, list, viewModel)
        else {
            view.findViewById<LinearLayout>(ViewIds.commentLayout).visibility = View.GONE
        }
    }
}
