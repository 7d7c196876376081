/*
 * Gates the moments actions (commenting, liking and posting) on the user's state from UserService
 * and on remote parameters, and otherwise shows a toast, an unlock dialog or an upgrade dialog.
 * canComment and postMoments first apply the longer of the account and device moments restriction,
 * then check the certified, VIP and verified flags. The tap handlers for a comment or a moment's
 * more button choose between deleting the user's own item, hiding, blocking, reporting or
 * replying. Hidden ids are kept in prefs as backtick-joined strings, and network calls are added
 * to UserService.disposables. Results go out as posted CommentDeleted, MomentHolder and
 * MomentsLiked events.
 */
package com.ixbeno.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.LikeMoments
import com.ixbeno.dialog.SendMomentDialog
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.network.request.moments.CommentRequest
import com.ixbeno.network.request.moments.DeleteCommentRequest
import com.ixbeno.network.request.moments.DeleteMomentRequest
import com.ixbeno.network.request.user.BlockUserRequest
import com.ixbeno.network.request.account.DeviceRequest
import com.ixbeno.parameters
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import timber.log.Timber
import kotlin.math.ceil
import kotlin.math.max

object MomentsHelper {

    /**
     * Returns true when the user may comment. type is the restriction flag chosen by
     * checkCanComment, and momentsUserId and toUserId let the user's own moment, or replies
     * addressed to them, pass. With showToast false it only answers and shows nothing.
     */
    private fun canComment(activity: Activity, type: String, showToast: Boolean, momentsUserId: String, toUserId: String, route: PayRoute?): Boolean {
        // The longer of the account and device restriction applies, shown in whole days
        val stateInfo = UserService.getState()
        stateInfo?.also {
            val time = max(it.momentsForbidden(), DeviceRequest.momentsForbidden())
            if (time > 0) {
                if (showToast) {
                    // Example: time 90000 gives 1.04 days, rounded up to 2; time 3600 gives 0.04,
                    // lifted to 1 by max, so any positive restriction shows at least one day.
                    ShowFailedToast(String.format(ResourceUtils.getString(R.string.privilege_moment), ceil(max(time / 86400.0, 1.0)).toInt())).post()
                }
                return false
            }
        } ?: run {
            val time = DeviceRequest.momentsForbidden()
            if (time > 0) {
                if (showToast) {
                    ShowFailedToast(String.format(ResourceUtils.getString(R.string.privilege_moment), ceil(max(time / 86400.0, 1.0)).toInt())).post()
                }
                return false
            }
        }

        // In restricted mode ("1") commenting is still allowed on the user's own moment or towards the user
        if (UserService.isCertified() && (UserService.isVip() || UserService.isVerified() || type != "1" || momentsUserId == UserService.getUser()?.user_id || toUserId == UserService.getUser()?.user_id)) {
            return true
        }
        if (showToast) {
            // Reaching here while certified means type is "1", the user is neither VIP nor
            // verified, and neither id is the user's, so the first branch takes every certified
            // case. The other two split uncertified users into VIPs, told to wait for profile
            // review, and everyone else, who gets the upgrade dialog.
            when {
                UserService.isCertified() && type == "1" && !UserService.isVip() && !UserService.isVerified() -> {
                    UnlockFeatureDialog(activity, true, coinRoute = route).show2()
                }
                UserService.isVip() -> ShowFailedToast(ResourceUtils.getString(R.string.after_passing_the_profile_review_you_can_comment_on_answers)).post()
                else -> {
                    route?.also { PayRouteManager.setRoute(it) }
                    MaterialDialog(activity).show {
                        title(R.string.upgrade)
                        message(R.string.upgrade_to_sudy_premium_to_get_approved_immediately)
                        positiveButton(R.string.upgrade) {
                            PremiumDialogs.showPremiumDialog(activity)
                        }
                        negativeButton(R.string.cancel)
                    }
                }
            }
        }
        return false
    }

    /**
     * Appends the comment id to the stored list: empty becomes "c1", and "c1" becomes "c1`c2"; an
     * id already present is appended again. Without prefs nothing is written, yet the event below
     * still posts.
     */
    private fun saveHiddenComment(model: ItemMomentsModel, comment: ItemMomentsCommentModel) {
        // Hidden ids are kept as one backtick-separated string
        val hidden = UserService.getPrefs()?.getString("HideMomentsComment", "").let {
            if (it?.isEmpty() == true) {
                comment.commentId
            } else {
                "$it`${comment.commentId}"
            }
        }
        UserService.getPrefs()?.edit()?.let {
            it.putString("HideMomentsComment", hidden)
            it.apply()
        }
        // The false flag marks a local hide, while DeleteCommentConsumer posts true after a server
        // delete.
        CommentDeleted(model, comment, false).post()
    }

    /**
     * Uses the same scheme as saveHiddenComment under the HideMoments key, and posts the same
     * MomentHolder event as DeleteMomentConsumer, so hidden and deleted moments are reported
     * through one event.
     */
    private fun saveHiddenMoment(model: ItemMomentsModel) {
        val hidden = UserService.getPrefs()?.getString("HideMoments", "").let {
            if (it?.isEmpty() == true) {
                model.id
            } else {
                "$it`${model.id}"
            }
        }
        UserService.getPrefs()?.edit()?.let {
            it.putString("HideMoments", hidden)
            it.apply()
        }
        MomentHolder(model).post()
    }

    /**
     * Picks the d or b restriction parameter by whether the user isDaddy, and runs action only
     * when canComment allows it; showToast defaults to false, so by default a refusal is silent.
     */
    fun checkCanComment(context: Activity, momentsUserId: String, toUserId: String, route: PayRoute?, showToast: Boolean = false, action: () -> Unit) {
        Timber.d("route $route")
        if (canComment(context,
                if (UserService.getUser()?.isDaddy() == true) {
                    parameters.moments_comment_restricted_d
                } else {
                    parameters.moments_comment_restricted_b
                }, showToast, momentsUserId, toUserId, route)) {
            action.invoke()
        }
    }

    /**
     * Unlike commenting and posting, liking ignores the moments restriction time. The user's own
     * moment and any certified user run the action at once, an uncertified VIP gets the review
     * toast, and everyone else has the route stored and sees the upgrade dialog.
     */
    fun checkLike(context: Context, userId: String, route: PayRoute, action: () -> Unit) {
        if (userId == UserService.getUser()?.user_id) {
            action.invoke()
        } else {
            when {
                UserService.isCertified() -> action.invoke()
                UserService.isVip() -> ShowFailedToast(ResourceUtils.getString(R.string.after_passing_the_profile_review_moment)).post()
                else -> {
                    PayRouteManager.setRoute(route)
                    MaterialDialog(context).show {
                        title(R.string.upgrade)
                        message(R.string.upgrade_to_sudy_premium_to_get_approved_immediately)
                        positiveButton(R.string.upgrade) {
                            PremiumDialogs.showPremiumDialog(context)
                        }
                        negativeButton(R.string.cancel)
                    }
                }
            }
        }
    }

    /**
     * The user's own comment gets a delete confirmation. Any other comment gets a two-item menu:
     * index 1 hides it locally, and index 0, falling to else, starts a reply through the comment
     * check.
     */
    fun clickItemComment(context: Activity, model: ItemMomentsModel, comment: ItemMomentsCommentModel, position: Int, anchor: ViewGroup, route: PayRoute?) {
        if (UserService.getUser()?.user_id == comment.userId) {
            MaterialDialog(context).show {
                title(R.string.delete)
                message(R.string.sure_to_delete)
                positiveButton {
                    deleteComment(model, comment)
                }
            }
        } else {
            MaterialDialog(context).show {
                listItems(items = listOf(ResourceUtils.getString(R.string.reply), ResourceUtils.getString(R.string.hide_this_comment)),
                    selection = { _, index, _ ->
                        when (index) {
                            1 -> saveHiddenComment(model, comment)

                            else -> {
                                replyOrHideComment(context, model, comment, route, position, anchor)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Shows one of three menus: the owner gets a delete confirmation, a user that
     * ChatTargetChecker marks special can only be reported, and anyone else can be hidden, blocked
     * or reported, with the menu index picking the action.
     */
    fun clickMore(context: Context, model: ItemMomentsModel) {
        if (UserService.getUser()?.user_id == model.userId) {
            MaterialDialog(context).show {
                title(R.string.delete)
                message(R.string.sure_to_delete)
                positiveButton {
                    deleteMoment(model)
                }
            }
        } else if (ChatTargetChecker.isSpecialUser(model.userId)) {
            MaterialDialog(context).show {
                listItems(items = listOf(ResourceUtils.getString(R.string.report)),
                    selection = { _, _, _ ->
                        reportMoment(model, context)
                    })
            }
        } else {
            MaterialDialog(context).show {
                listItems(items = listOf(ResourceUtils.getString(R.string.hide_this_post), ResourceUtils.getString(R.string.block), ResourceUtils.getString(R.string.report)),
                    selection = { _, index, _ ->
                        when (index) {
                            0 -> saveHiddenMoment(model)
                            1 -> {
                                MaterialDialog(context).show {
                                    title(null, context.getString(R.string.block_user, model.username))
                                    message(null, ResourceUtils.getString(R.string.block_user_content_1) + ResourceUtils.getString(R.string.block_user_content_2))
                                    positiveButton(R.string.yes) {
                                        // The block request is only subscribed and kept in
                                        // UserService.disposables; nothing here reacts to its
                                        // result.
                                        BlockUserRequest(model.userId).request().loading(100)
                                                .subscribe().addTo(UserService.disposables)
                                    }
                                    negativeButton(R.string.cancel)
                                }
                            }
                            2 -> ReportActivity.start(context,
                                "moment", model.userId, model.id)
                        }
                    })
            }
        }
    }

    /**
     * Runs the comment check with showToast true so that a refusal is shown, then sends the
     * comment; no result is handled here.
     */
    fun comment(context: Activity, momentsId: String, momentsUserId: String, toUserId: String, content: String, route: PayRoute?) {
        checkCanComment(context, momentsUserId, toUserId, route, true) {
            CommentRequest(momentsId, content, toUserId).request().loading()
                    .subscribe().addTo(UserService.disposables)
        }
    }

    /**
     * Splitting an empty stored string yields one empty element, not an empty list; the empty list
     * comes only when there are no prefs. Example: "a`b" gives [a, b].
     */
    fun getHiddenMoments() = UserService.getPrefs()?.getString("HideMoments", "")?.split("`")
            ?: emptyList<String>()

    fun getHiddenMomentsComments() = UserService.getPrefs()?.getString("HideMomentsComment", "")?.split("`")
            ?: emptyList<String>()

    /**
     * Does nothing for a moment already liked; MomentsLiked posts only when the request emits a
     * value, after catchError(true) and loading are applied.
     */
    fun like(context: Context, model: ItemMomentsModel, route: PayRoute) {
        if (!model.isLike) {
            checkLike(context, model.userId, route) {
                LikeMoments(model.id).request().catchError(true).loading()
                        .doOnNext {
                            MomentsLiked(model).post()
                        }
                        .subscribe().addTo(UserService.disposables)
            }
        }
    }

    /**
     * The checks run in order: the posting interval, then the moments restriction, then
     * certification together with verified, VIP or a remaining post count. Only passing all of
     * them returns true; every other path shows a toast or dialog and returns false.
     */
    fun postMoments(activity: Activity, route: PayRoute? = null): Boolean {
        // Minimum time between two posts, in seconds
        val minInterval = (if (UserService.isTypeD()) {
            parameters.moments_post_interval_daddy
        } else {
            parameters.moments_post_interval_baby
        }).toIntOrNull() ?: 5 * 60
        val lastTime = UserService.getPrefs()?.getLong("lastMomentsSendTime") ?: 0L
        val diff = System.currentTimeMillis() - lastTime
        // Example: an interval of 600 s needs 600000 ms, so a last post 240000 ms ago fails and
        // shows the toast. With no stored time lastTime is 0, so the difference is huge and the
        // check passes.
        if (diff < minInterval * 1000) {
            ShowFailedToast(ResourceUtils.getString(R.string.post_this_moment_five_minutes_after_the_last_one)).post()
        } else {
            val stateInfo = UserService.getState()
            stateInfo?.also {
                val time = max(it.momentsForbidden(), DeviceRequest.momentsForbidden())
                if (time > 0) {
                    ShowFailedToast(String.format(
                        ResourceUtils.getString(R.string.privilege_moment), ceil(max(time / 86400.0, 1.0)).toInt())
                    ).post()
                    return false
                }
            } ?: run {
                val time = DeviceRequest.momentsForbidden()
                if (time > 0) {
                    ShowFailedToast(String.format(
                        ResourceUtils.getString(R.string.privilege_moment), ceil(max(time / 86400.0, 1.0)).toInt())
                    ).post()
                    return false
                }
            }

            // A missing state or count reads as "0", so only verified or VIP status lets such a
            // certified user post.
            val canSendMoment = ((UserService.getState()?.can_send_moment_number) ?: "0").toInt()
            if (UserService.isCertified() && (UserService.isVerified() || UserService.isVip() || canSendMoment > 0)) {
                return true
            } else if (!UserService.isCertified()) {
                if (UserService.isVip()) {
                    ShowFailedToast(ResourceUtils.getString(R.string.after_passing_the_profile_review_moment)).post()
                } else {
                    route?.also { PayRouteManager.setRoute(it) }
                    MaterialDialog(activity).show {
                        title(R.string.upgrade)
                        message(R.string.upgrade_to_sudy_premium_to_get_approved_immediately)
                        positiveButton(R.string.upgrade) {
                            PremiumDialogs.showPremiumDialog(activity)
                        }
                        negativeButton(R.string.cancel)
                    }
                }
            } else {
                // Certified users with no verified or VIP status and no remaining post count get
                // SendMomentDialog instead of the upgrade prompt.
                SendMomentDialog(activity, route).show2()
            }
        }
        return false
    }

    // Replying goes through the same comment check as a new comment; the reply itself starts
    // from the tapped row.
    private fun replyOrHideComment(context: Activity, model: ItemMomentsModel, comment: ItemMomentsCommentModel, route: PayRoute?, position: Int, anchor: ViewGroup) {
        // ClickCommentAction is itself the () -> Unit action, and the check runs against the
        // moment owner, with the comment author as the recipient.
        checkCanComment(context, model.userId, comment.userId, route, true, ClickCommentAction(model, comment, position, anchor))
    }

    private fun deleteComment(model: ItemMomentsModel, comment: ItemMomentsCommentModel) {
        // DeleteCommentConsumer runs for each Success the request emits, so CommentDeleted follows
        // a server response rather than the tap.
        DeleteCommentRequest(comment.commentId).request().loading().catchError()
                .subscribe(DeleteCommentConsumer(model, comment)).addTo(UserService.disposables)
    }

    private fun deleteMoment(model: ItemMomentsModel) {
        // As in deleteComment, MomentHolder is posted by DeleteMomentConsumer once the request
        // emits Success.
        DeleteMomentRequest(model.id).request().loading().catchError()
                .subscribe(DeleteMomentConsumer(model)).addTo(UserService.disposables)
    }

    private fun reportMoment(model: ItemMomentsModel, context: Context) {
        // Passes the same "moment" type, owner and moment ids as the report item in clickMore's
        // general menu.
        ReportActivity.start(context, "moment", model.userId, model.id)
    }
}
