/*
 * Connects the app to the RongIM chat kit. A single object registers itself as the kit's location
 * provider, its conversation-list and conversation click listener, and its incoming-message
 * listener, then decides what each tap, long press or received message does. Location sharing
 * takes two steps: onStartLocation hands off to LocationHelper with the current target id, and a
 * later LocationMessageSelected event, picked up by the subscription made in init, sends a private
 * location message to that id. The extra field of text and rich messages carries a keyword:
 * doExtra maps received keywords to UserService updates, and onMessageClick uses the same field to
 * open screens or dialogs. init has to run before any of these callbacks can fire, since it is
 * what registers them.
 */
package com.ixbeno.utils.rong

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.core.net.toUri
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.gson
import com.ixbeno.UserService
import com.ixbeno.content.other.MessagePushUser
import com.ixbeno.content.other.SendSugarRich
import com.ixbeno.dialog.SugarInfoDialog
import com.ixbeno.ui.common.SociallyShareActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.ui.message.moments.MomentsNewsActivity
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.LocationMessageSelected
import com.ixbeno.utils.ex.app
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.location.LocationHelper
import io.rong.imkit.RongContext
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import io.rong.message.LocationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import org.jetbrains.anko.startActivity

/**
 * Because this is an object, the one instance passed to every RongIM setter in init serves all
 * conversations for the whole process.
 */
object IMMessage: RongIM.LocationProvider, RongIM.ConversationListBehaviorListener,
    RongIMClient.OnReceiveMessageListener, RongIM.ConversationClickListener {

    fun init() {
        // Call init only once: each call adds another subscription to app().disposables, and each
        // subscription sends its own message for every selected location.
        val disposable = LocationMessageSelected::class.java.toObservable().subscribe {
            val content = LocationMessage.obtain(it.latitude, it.longitude, it.poi, it.url.toUri())
            // The recipient is whatever LocationHelper.userId holds when the selection event
            // arrives, always as a private conversation.
            val message = Message.obtain(LocationHelper.userId, Conversation.ConversationType.PRIVATE, content)
            RongIM.getInstance().sendLocationMessage(message, null, null, null)
            // Clearing the id after sending means a later selection does not reuse the previous
            // chat's target.
            LocationHelper.userId = ""
        }
        // Adding the subscription to the application's disposables ties its lifetime to the app
        // rather than to a screen.
        disposable.addTo(app().disposables)

        RongIM.setLocationProvider(this)
        RongIM.getInstance().setMessageAttachedUserInfo(true)
        RongIM.setConversationListBehaviorListener(this)
        RongIM.setOnReceiveMessageListener(this)
        RongIM.setConversationClickListener(this)
    }

    /**
     * Sends content to a private conversation with userId, using push as the push text. Nothing is
     * sent when RongContext has not been created, and the caller gets no result back.
     */
    fun sendMessage2(
        userId: String,
        message: MessageContent,
        push: String
    ) {
        RongContext.getInstance()?.run {
            RongIM.getInstance().sendMessage(Message.obtain(userId, Conversation.ConversationType.PRIVATE, message), push, null, object: IRongCallback.ISendMessageCallback {
                override fun onSuccess(p0: Message?) {

                }

                override fun onAttached(p0: Message?) {
                }

                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {

                }
            })
        }
    }

    /**
     * Returning true tells the kit the click is handled, so it skips its default action; all other
     * targets return false.
     */
    override fun onConversationClick(context: Context, v: View?, uiConversation: UIConversation): Boolean {
        val id = uiConversation.conversationTargetId
        if (ChatTargetChecker.isMomentsTarget(id)) {
            context.startActivity<MomentsNewsActivity>()
            return true
        }

        return false
    }

    /**
     * Long presses on special-user or moments conversations are consumed with true; every other
     * conversation returns false.
     */
    override fun onConversationLongClick(context: Context?, v: View?, uiConversation: UIConversation): Boolean {
        uiConversation.run {
            if (ChatTargetChecker.isSpecialUser(conversationTargetId) || ChatTargetChecker.isMomentsTarget(conversationTargetId)) {
                return true
            }
        }
        return false
    }

    /**
     * Always returns true, so the kit's own portrait handling never runs here; a null id opens
     * nothing.
     */
    override fun onConversationPortraitClick(context: Context, conversationType: Conversation.ConversationType?, s: String?): Boolean {
        // this id opens the moments news instead of a profile
        if (s == "3269") {
            context.startActivity<MomentsNewsActivity>()
        } else {
            s?.let { UserProfileActivity.start(context, it) }
        }
        return true
    }

    override fun onConversationPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, s: String?): Boolean {
        return false
    }

    /**
     * Location and text branches fall through to the final return false, rich content always
     * returns true, and any other content type returns false.
     */
    override fun onMessageClick(context: Context, v: View, message: Message): Boolean {
        when (val msgContent = message.content) {
            // 地理位置
            is LocationMessage -> {
                // Longitude is passed before latitude.
                LocationHelper.showLocation(context, msgContent.lng, msgContent.lat)
            }


            is TextMessage -> {
                if (msgContent.extra == "need_renew_premium") {
                    PremiumDialogs.showPremiumDialog(context)
                }
            }

            is RichContentMessage -> {
                // A null extra becomes empty, so none of the keyword checks below match.
                val extra = msgContent.extra ?: ""
                if (extra.contains("send_sugar")) {
                    // This check runs before the sender check, so the sugar dialog also opens for
                    // the user's own messages; the extra is parsed as JSON into SendSugarRich.
                    val rich = gson.fromJson(extra, SendSugarRich::class.java)
                    SugarInfoDialog.showSugarInfo(context, rich.sugar_id)
                    return true
                }

                // messages sent by the current user are not handled
                if (message.senderUserId != UserService.getUser()?.user_id) {
                    // This exact-match when and the substring when below are independent, and both
                    // run for every rich message from another sender.
                    when (extra) {
                        "sudy_detail_invite_verify" -> {
                            // The invite opens beauty verification only for users who are not yet
                            // verified.
                            if (!UserService.isVerified()) {
                                if (UserService.isTypeB()) {
                                    MeFragment.startBeautyVerify(context)
                                } else {
                                    MeFragment.startBeautyVerify(context)
                                }
                            }
                        }
                        "need_renew_premium" -> {
                            PremiumDialogs.showPremiumDialog(context)
                        }
                    }

                    when {
                        // Only the first matching substring runs, so an extra containing push_user
                        // is never checked for the later keywords.
                        extra.contains("push_user") -> {
                            // An extra containing push_user is JSON whose user_id chooses the
                            // profile to open.
                            val user = gson.fromJson(extra, MessagePushUser::class.java)
                            UserProfileActivity.start(context, user.user_id)
                        }
                        extra.contains("tapit_match") -> {
                            // match messages open nothing
                        }
                        extra.contains("passed_by_admin") -> {
                            SociallyShareActivity.start(context, false)
                        }
                        // Either verify-through keyword opens the share screen with true, while
                        // passed_by_admin passes false.
                        extra.contains("income_verify_through") || extra.contains("beauty_verify_through") -> {
                            SociallyShareActivity.start(context, true)
                        }
                    }
                }
                // Rich messages count as handled even when no keyword matched.
                return true
            }
            else -> { return false }
        }

        return false
    }

    override fun onMessageLinkClick(context: Context?, link: String?, message: Message?): Boolean {
        return false
    }

    /**
     * Always returns true, consuming every long press; without a RongContext no dialog appears at
     * all.
     */
    override fun onMessageLongClick(context: Context, view: View?, message: Message): Boolean {
        if (RongContext.getInstance() != null) {
            val content = message.content

            if (content is TextMessage) {
                val dialog = MaterialDialog(context)
                val dataListString = listOf(
                        R.string.rc_dialog_item_message_copy.string,
                        R.string.rc_dialog_item_message_delete.string)
                // Indexes follow dataListString: 0 copies the text, 1 deletes the message.
                dialog.listItems(items = dataListString) { _, index, _ ->
                    if (index == 0) {
                        run {
                            // The clipboard comes from RongContext, not from the context that was
                            // long-pressed.
                            val copy = RongContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val textContent = TextMessage.obtain(content.content.toString())
                            copy.setPrimaryClip(ClipData.newPlainText("RongCloudMessage", textContent.content))
                        }
                    }

                    if (index == 1) {
                        run {
                            // The message is deleted by its messageId with no result callback.
                            RongIM.getInstance().deleteMessages(intArrayOf(message.messageId), null)
                        }
                    }
                }
                dialog.show()
            } else {
                val dialog = MaterialDialog(context)
                // Non-text messages get a one-item list, so index 0 here means delete.
                val dataListString = listOf<String>(R.string.rc_dialog_item_message_delete.string)
                dialog.listItems(items = dataListString) { _, index, _ ->
                    if (index == 0) {
                        run {
                            RongIM.getInstance().deleteMessages(intArrayOf(message.messageId), null)
                        }
                    }
                }
                dialog.show()
            }
        }

        return true
    }

    /**
     * Only text and rich content extras are examined, and false is returned for every message.
     */
    override fun onReceived(message: Message, left: Int): Boolean {
        when (val msgContent = message.content) {
            is TextMessage -> {
                doExtra(msgContent.extra)
            }

            is RichContentMessage -> {
                doExtra(msgContent.extra)
            }

            else -> {
            }
        }

        return false
    }

    /**
     * Compares the whole extra exactly, unlike the substring checks in onMessageClick; a null or
     * unknown extra does nothing.
     */
    private fun doExtra(extra: String?) {
        extra?.apply {
            when(extra) {
                "answer_reward_vip", "purchase_premium_success" -> {
                    UserService.loginAndRefresh()
                }
                "answer_reward_coin" -> {
                    // The coin reload subscription is kept in UserService.disposables.
                    CoinManager.loadCoinNumber().subscribe().addTo(UserService.disposables)
                }

                "income_verify_through",
                "beauty_verify_through",
                "change_beauty_verify_through" -> {
                    UserService.verify(true)
                }

                "vote_through" -> {
                    UserService.loginAndRefresh()
                }

                "admin_edit_sex_or_type" -> {
                    UserService.fetchUser()
                }

                "purchase_premium_failed" -> {
                    UserService.purchaseVipFailed()
                }

                "vote_out" -> {
                    UserService.voteOut()
                }

                "income_verify_failed",
                "beauty_verify_failed" -> {
                    UserService.verify(false)
                }
                "passed_by_admin" -> {
                    UserService.passByAdmin()
                }
                "change_beauty_verify_failed" -> {
                    UserService.changeVerifyFailed()
                }
                "moments_forbidden_by_admin" -> {
                    // Errors from the state request pass through catchError(false) before the
                    // subscription is kept in UserService.disposables.
                    UserService.requestStateInfo().catchError(false).subscribe().addTo(UserService.disposables)
                }
                "baby_application_not_approved" -> {
                    // The three application outcomes set companion_status to different codes: "3"
                    // when not approved, "5" for the existed-before case, "2" when approved.
                    UserService.changeUserWith { it.companion_status = "3" }
                }

                "existed_before_baby_application_not_approved" -> {
                    UserService.changeUserWith { it.companion_status = "5" }
                }
                "baby_application_approved" -> {
                    UserService.changeUserWith { it.companion_status = "2" }
                }
            }
        }
    }

    /**
     * The kit's locationCallback is not used; the chosen location comes back through the
     * LocationMessageSelected event subscribed in init.
     */
    override fun onStartLocation(context: Context, locationCallback: RongIM.LocationProvider.LocationCallback) {
        LocationHelper.sendLocation(context, LocationHelper.userId)
    }

    /**
     * Unlike onConversationPortraitClick, this returns false after opening the screen.
     */
    override fun onUserPortraitClick(context: Context, type: Conversation.ConversationType, user: UserInfo, s: String): Boolean {
        // this id opens the moments news instead of a profile
        if (user.userId == "3269") {
            context.startActivity<MomentsNewsActivity>()
        } else {
            UserProfileActivity.start(context, user.userId)
        }

        return false
    }

    override fun onUserPortraitLongClick(context: Context?, type: Conversation.ConversationType?, user: UserInfo?, s: String?): Boolean {
        return false
    }
}
