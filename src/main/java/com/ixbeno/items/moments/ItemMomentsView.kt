/*
 * Binds one moments feed row: each field of the reducer's current model is drawn onto the views of
 * item_social_moments, and taps go to profile, image preview, video, comment, like and more
 * actions. Subclasses choose the payment routes handed to the like, comment and video flows, and
 * may replace how the dot and the comment slots are drawn. Click handlers call
 * viewModel.currentModel() at tap time, so they act on the latest state rather than on the model
 * seen when the row was bound. The companion functions hold the click logic and the comment-slot
 * binding, and can be called without an instance.
 */
package com.ixbeno.items.moments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.adgvcxz.ViewModelBuilder
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ShowFailedToast
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.items.profile.ItemProfileAvatarView
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.common.VideoPlayActivity
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.ClickItemMomentsModelComment
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.distance
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.ex.previewImages
import com.ixbeno.utils.ex.setDrawables
import com.ixbeno.utils.ex.formatTime
import com.ixbeno.utils.pay.PayRoute
import kotlinx.android.synthetic.main.item_social_moments.view.*

abstract class ItemMomentsView<T : ItemMomentsModel, M : ItemMomentsReducer<T>>(val activity: Activity) : IDefaultView<M> {

    override val layoutId: Int = R.layout.item_social_moments

    // Running the body against itemView lets the synthetic view properties below, such as info and
    // avatar, resolve against this row's own layout.
    override fun bind(viewHolder: ItemViewHolder, viewModel: M, position: Int) = with(viewHolder.itemView) {
        // Each add pairs a selector on the model with a block that receives the selected value as
        // its receiver; the subscriptions are collected in the holder's disposables.
        viewModel.toBind(viewHolder.disposables) {

            add(ItemMomentsModel::baseInfo) {
                info.text = this
            }

            add(ItemMomentsModel::avatar) {
                // The poster avatar is requested at 56dp and circle-cropped, with the default
                // round placeholder shown until it loads.
                GlideBuilder(avatar, this).apply {
                    placeholder(R.mipmap.ic_default_photo_circle)
                    size(56.dp.toInt())
                    circleCrop()
                    load()
                }
            }

            add(ItemMomentsModel::username) {
                username.text = this
            }

            add(ItemMomentsModel::content) {
                content.text = this
            }

            add(ItemMomentsModel::time) {
                // An empty time string hides the label instead of being formatted; any other value
                // is passed through formatTime for the text.
                if (isEmpty()) {
                    time.isVisible = false
                } else {
                    time.isVisible = true
                    time.text = formatTime()
                }
            }

            add(ItemMomentsModel::location) {
                location.isVisible = isNotEmpty()
                location.text = this
            }

            // "999999999" stands for an unknown distance
            add(ItemMomentsModel::distance) {
                // The view has to be reached through this@with, because inside the block this is
                // the string and the bare name distance means the imported String extension used
                // for the text below.
                if (this == "999999999" || isEmpty()) {
                    this@with.distance.isVisible = false
                } else {
                    this@with.distance.isVisible = true
                    this@with.distance.text = this.distance
                }
            }

            add(ItemMomentsModel::commentCount) {
                // Only three comments get slots, so the view-all link appears from four comments
                // up; with 5 it shows the view_all text formatted with 5, while commentNumber
                // always shows the raw count.
                commentAll.isVisible = this > 3
                commentAll.text = String.format(R.string.view_all.string, this)
                commentNumber.text = toString()
            }

            add(ItemMomentsModel::likeCount) {
                likeNumber.text = toString()
            }

            add({
                when {
                    // The order of cases matters: a hidden distance wins; with a distance but no
                    // location the icon shows; with both present it is INVISIBLE, keeping its
                    // space while staying unseen.
                    distance == "999999999" || distance.isEmpty() -> View.GONE
                    location.isEmpty() -> View.VISIBLE
                    else -> View.INVISIBLE
                }
            }) {
                distanceImage.visibility = this
            }


            add(ItemMomentsModel::vip) {
                vipMedal.isVisible = this
            }

            add(ItemMomentsModel::rightVip) {
                vip.isInvisible = !this
            }

            add(ItemMomentsModel::verify) {
                verify.isVisible = this
                verify.setImageResource(R.mipmap.ic_beauty_list)
            }

            // Hands the dot and time-icon binding to initDot, which subclasses may override.
            initDot(this, this@with)

            add({ comments.isNotEmpty() }) {
                commentLayout.isVisible = this
            }
            // When both flags hold, the isAd check inside wins, so an ad that is also on top shows
            // the promote badge rather than the recommend one.
            add({ isAd || isTop }) {
                if (this) {
                    recommend.visibility = View.VISIBLE
                    // The flag is read from currentModel because the block only receives the
                    // combined boolean.
                    if (viewModel.currentModel().isAd) {
                        recommend.setText(R.string.promote)
                        recommend.setBackgroundResource(R.drawable.bg_moments_promote)
                        recommend.setTextColor(R.color.promote_color.color)
                    } else {
                        recommend.setText(R.string.recommend)
                        recommend.setBackgroundResource(R.drawable.bg_moments_recommend)
                        recommend.setTextColor(R.color.c108.color)
                    }
                } else {
                    recommend.visibility = View.INVISIBLE
                }
            }
            add(ItemMomentsModel::isAd) {
                // Ads lose the location and distance; the like, comment-count and more controls go
                // INVISIBLE and keep their space. The non-ad branch restores only the four
                // layouts, so location visibility otherwise comes from the location binding.
                if (this) {
                    location.visibility = View.GONE

                    distanceLayout.visibility = View.GONE
                    likeLayout.visibility = View.INVISIBLE
                    commentNumberLayout.visibility = View.INVISIBLE
                    moreLayout.visibility = View.INVISIBLE
                } else {
                    distanceLayout.visibility = View.VISIBLE
                    likeLayout.visibility = View.VISIBLE
                    commentNumberLayout.visibility = View.VISIBLE
                    moreLayout.visibility = View.VISIBLE
                }
            }

            add(ItemMomentsModel::isLike) {
                likeImage.isSelected = this
                // A liked post tints its count with c108, the same colour as the recommend badge
                // text; an unliked one uses c5.
                likeNumber.setTextColor((if (this) R.color.c108 else R.color.c5).color)
            }

            add(ItemMomentsModel::isVideo) {
                play.isVisible = this
            }

            // The more button shows a delete icon on posts whose userId equals the signed-in
            // user's id and a report icon on all others.
            add({ UserService.getUser()?.user_id == userId }) {
                more.setImageResource(if (this) R.mipmap.ic_moment_delete else R.mipmap.ic_moment_report)
            }

            add(ItemMomentsModel::images) {
                // The list size picks the grid: one 180dp image, two 120dp cells in the first row,
                // three cells with the fourth INVISIBLE, or four across two rows. Sizes above four
                // match no branch and leave visibility as the previous bind set it.
                when (size) {
                    0 -> {
                        singleImageLayout.visibility = View.GONE
                        multiImageLayout0.visibility = View.GONE
                        multiImageLayout1.visibility = View.GONE
                    }
                    1 -> {
                        singleImageLayout.visibility = View.VISIBLE
                        multiImageLayout0.visibility = View.GONE
                        multiImageLayout1.visibility = View.GONE
                        GlideBuilder(singleImage, first()).apply { size(180.dp.toInt()); load() }
                    }
                    2 -> {
                        singleImageLayout.visibility = View.GONE

                        multiImageLayout0.visibility = View.VISIBLE
                        multiImageLayout1.visibility = View.GONE

                        GlideBuilder(multiImage0, this[0]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage1, this[1]).apply { size(120.dp.toInt()); load() }
                    }
                    3 -> {
                        singleImageLayout.visibility = View.GONE

                        multiImageLayout0.visibility = View.VISIBLE
                        multiImageLayout1.visibility = View.VISIBLE
                        multiImage3.visibility = View.INVISIBLE

                        GlideBuilder(multiImage0, this[0]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage1, this[1]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage2, this[2]).apply { size(120.dp.toInt()); load() }
                    }
                    4 -> {
                        singleImageLayout.visibility = View.GONE

                        multiImageLayout0.visibility = View.VISIBLE
                        multiImageLayout1.visibility = View.VISIBLE
                        multiImage3.visibility = View.VISIBLE

                        GlideBuilder(multiImage0, this[0]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage1, this[1]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage2, this[2]).apply { size(120.dp.toInt()); load() }
                        GlideBuilder(multiImage3, this[3]).apply { size(120.dp.toInt()); load() }
                    }
                }
            }

            add(ItemMomentsModel::comments) {
                setCommentLayout(this@with, this, viewModel)
            }

            add(ItemMomentsModel::hashTag) {
                // A tag that is empty or just "#" is hidden; "#food" is shown with its text
                // unchanged, prefix included.
                hashTag.isVisible = removePrefix("#").isNotEmpty()
                hashTag.text = this
            }

            add({ isRecommend }) {
                recommendTips.visibility = if (this) View.VISIBLE else View.INVISIBLE
            }

        }
        // These listeners are set on every bind and replace the earlier ones; position is captured
        // now, while the model is read when the tap happens.
        avatar.setOnClickListener {
            clickAvatar(it.context, viewModel.currentModel())
        }
        singleImage.setOnClickListener {
            clickImage(this@with, viewModel.currentModel(), 0, videoRoute(), videoCoinRoute())
        }
        multiImage0.setOnClickListener {
            clickImage(this@with, viewModel.currentModel(), 0, videoRoute(), videoCoinRoute())
        }
        multiImage1.setOnClickListener {
            clickImage(this@with, viewModel.currentModel(), 1, videoRoute(), videoCoinRoute())
        }
        multiImage2.setOnClickListener {
            clickImage(this@with, viewModel.currentModel(), 2, videoRoute(), videoCoinRoute())
        }
        multiImage3.setOnClickListener {
            clickImage(this@with, viewModel.currentModel(), 3, videoRoute(), videoCoinRoute())
        }
        commentAvatar0.setOnClickListener {
            // A comment avatar slot is only visible when setCommentLayout bound a comment at that
            // index, so the index exists whenever the slot can be tapped.
            clickCommentAvatar(context, viewModel.currentModel().comments[0])
        }
        commentAvatar1.setOnClickListener {
            clickCommentAvatar(context, viewModel.currentModel().comments[1])
        }
        commentAvatar2.setOnClickListener {
            clickCommentAvatar(context, viewModel.currentModel().comments[2])
        }
        commentNumberLayout.setOnClickListener {
            // Commenting first goes through MomentsHelper.checkCanComment with the subclass's
            // comment route; the lambda then posts the event carrying this row's model, position
            // and likeCommentLayout.
            MomentsHelper.checkCanComment(activity, viewModel.currentModel().userId, "", commentRoute(), true) {
                ClickItemMomentsModelComment(viewModel.currentModel(), position, likeCommentLayout).post()
            }
        }
        commentLayout0.setOnClickListener {
            MomentsHelper.clickItemComment(activity, viewModel.currentModel(), viewModel.currentModel().comments[0], position, commentLayout, commentRoute())
        }
        commentLayout1.setOnClickListener {
            MomentsHelper.clickItemComment(activity, viewModel.currentModel(), viewModel.currentModel().comments[1], position, commentLayout, commentRoute())
        }
        commentLayout2.setOnClickListener {
            MomentsHelper.clickItemComment(activity, viewModel.currentModel(), viewModel.currentModel().comments[2], position, commentLayout, commentRoute())
        }
        // take(1) lets only the first tap after each bind reach MomentsHelper.like; the
        // subscription sits in the holder's disposables and is released with them.
        likeLayout.clicks().take(1).subscribe {
            MomentsHelper.like(context, viewModel.currentModel(), likeRoute())
        }.addTo(viewHolder.disposables)
        moreLayout.setOnClickListener {
            MomentsHelper.clickMore(context, viewModel.currentModel())
        }
    }

    // The base selector always yields true, so here the dot is shown and the time label has no
    // icon and no padding; an override can supply a real condition that reaches the icon branch
    // with 4dp padding.
    open fun initDot(viewModelBuilder: ViewModelBuilder<T>, view: View) {
        viewModelBuilder.add({ true }) {
            if (this) {
                view.dot.visibility = View.VISIBLE
                view.time.setDrawables(null, null, null, null)
                view.time.compoundDrawablePadding = 0
            } else {
                view.dot.visibility = View.GONE
                view.time.setDrawables(R.mipmap.ic_moment_time.drawable, null, null, null)
                view.time.compoundDrawablePadding = 4.dp.toInt()
            }
        }
    }

    // Fills up to three fixed comment slots from the list; with two comments slots 0 and 1 are
    // bound and slot 2 is set GONE, and any comments past the third are not drawn here.
    open fun setCommentLayout(view: View, it: List<ItemMomentsCommentModel>, viewModel: M) {
        if (it.isNotEmpty()) {
            bind(viewModel.currentModel(), it.first(), view.commentLayout0, view.commentName0, view.commentAvatar0, view.commentContent0)
        } else {
            view.commentLayout0.visibility = View.GONE
        }
        if (it.size > 1) {
            bind(viewModel.currentModel(), it[1], view.commentLayout1, view.commentName1, view.commentAvatar1, view.commentContent1)
        } else {
            view.commentLayout1.visibility = View.GONE
        }
        if (it.size > 2) {
            bind(viewModel.currentModel(), it[2], view.commentLayout2, view.commentName2, view.commentAvatar2, view.commentContent2)
        } else {
            view.commentLayout2.visibility = View.GONE
        }
    }

    // Each subclass supplies the payment routes used by this row: likeRoute for likes,
    // commentRoute for both comment paths, and the two video routes passed together to the video
    // access request.
    abstract fun likeRoute(): PayRoute
    abstract fun commentRoute(): PayRoute
    abstract fun videoRoute(): PayRoute
    abstract fun videoCoinRoute(): PayRoute

    companion object {
        fun <T : ItemMomentsModel> clickImage(view: View, viewModel: T, index: Int, route: PayRoute, coinRoute: PayRoute) {
            // The whole tap is ignored when no user is signed in.
            if (UserService.getUser() != null) {
                if (viewModel.isAd) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(if (viewModel.adUrl.startsWith("http")) viewModel.adUrl else "http://" + viewModel.adUrl)
                    view.context.startActivity(intent)
                } else {
                    if (!viewModel.isVideo) {
                        // A single image always opens the preview at 0; with several images the
                        // tapped slot index picks the starting image.
                        if (viewModel.images.size == 1) {
                            view.context.previewImages(viewModel.images, 0)
                        } else {
                            // index is the tapped slot.
                            view.context.previewImages(viewModel.images, index)
                        }
                    } else {
                        // The poster themself, or any viewer whose model has canSeeVideo, plays
                        // the video directly; everyone else goes through
                        // ItemProfileAvatarView.requestSecret with both routes.
                        if (UserService.getUser()?.user_id != viewModel.userId && !viewModel.canSeeVideo) {
                            ItemProfileAvatarView.requestSecret(view.context, viewModel.userId, viewModel.videoUrl, route, coinRoute)
                        } else {
                            VideoPlayActivity.start(view.context, viewModel.videoUrl, "")
                        }
                    }
                }
            }
        }

        fun <T : ItemMomentsModel> clickAvatar(context: Context, model: T) {
            val user = UserService.getUser() ?: return
            // The profile is blocked only when it is not the viewer's own, the poster is not a
            // special user, and UserService.isTypeD() equals the poster's daddy flag: true and
            // true gives xor false, negated to true, so the toast is shown and the method returns.
            if (user.user_id != model.userId && !ChatTargetChecker.isSpecialUser(model.userId) && !(UserService.isTypeD() xor model.daddy)) {
                // The toast text follows the viewer's type, not the poster's.
                if (UserService.isTypeD()) {
                    ShowFailedToast(R.string.daddy_cannot_see_me.string).post()
                } else {
                    ShowFailedToast(R.string.baby_cannot_see_me.string).post()
                }
                return
            }
            UserProfileActivity.start(context, model.userId)
        }

        fun clickCommentAvatar(context: Context, comment: ItemMomentsCommentModel) {
            val user = UserService.getUser() ?: return
            // The profile opens for one's own comment, or for a non-anonymous commenter unless
            // they are the writer marked writerIsAnonymous. A writer with writerIsAnonymous is
            // ignored without any message, and every other anonymous comment shows the toast
            // below.
            if (user.user_id == comment.userId || !comment.isAnonymous && (!comment.isWriter || !comment.writerIsAnonymous)) {
                UserProfileActivity.start(context, comment.userId)
                return
            } else if (comment.isWriter && comment.writerIsAnonymous) return
            if (UserService.isTypeD()) {
                ShowFailedToast(R.string.daddy_cannot_see_me.string).post()
            } else {
                ShowFailedToast(R.string.baby_cannot_see_me.string).post()
            }
        }

        @SuppressLint("SetTextI18n")
        fun <T : ItemMomentsModel> bind(model: T, comment: ItemMomentsCommentModel, layout: View, name: TextView, avatar: ImageView, content: TextView) {
            // The slot is made visible here because setCommentLayout hides unused slots and the
            // row's views are reused across binds.
            layout.visibility = View.VISIBLE
            name.text = comment.username
            GlideBuilder(avatar, comment.avatar).apply {
                placeholder(R.mipmap.ic_default_photo_circle)
                size(48.dp.toInt())
                circleCrop()
                load()
            }
            content.text = SpannableStringBuilder().apply {
                // A reply mention is prefixed only when both the target id and the target name are
                // non-empty.
                if (comment.toUserId.isNotEmpty() && comment.toUserName.isNotEmpty()) {
                    append(SpannableString("@${comment.toUserName}").apply {
                        // The span covers the "@" plus the name: for toUserName "Ann" the text is
                        // "@Ann" and the colour runs from 0 to 4, leaving the space and the
                        // comment body uncoloured.
                        setSpan(ForegroundColorSpan(R.color.c1.color), 0, comment.toUserName.length + 1, 0)
                    }).append(" ")
                }
                append(comment.content)
            }
        }
    }

}
