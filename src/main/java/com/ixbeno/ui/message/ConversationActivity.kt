package com.ixbeno.ui.message

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.NotificationManagerCompat.IMPORTANCE_NONE
import androidx.core.app.NotificationManagerCompat.IMPORTANCE_UNSPECIFIED

import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.httpScheduler
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.network.request.SudyDetailRequest
import com.ixbeno.network.request.account.DeviceRequest
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.message.moments.MomentsNewsActivity
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.MessagePermissionChanged
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.RequestSudyDetailFailed
import com.ixbeno.utils.TargetIdEvent
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.network.ApiThrowable

import io.rong.imlib.model.Conversation

import java.util.Locale

import kotlin.math.max

import kotlinx.android.synthetic.main.conversation.*
import kotlinx.android.synthetic.main.dialog_message_service.view.*
import kotlinx.android.synthetic.main.item_dialog_service.view.*

import org.jetbrains.anko.startActivity

class ConversationActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val viewModel = ActivityViewModel()
    override val layoutId = R.layout.conversation

    /**
     * Read lazily from the data URI's "targetId" query parameter. It is null when the intent has
     * no data or no such parameter, and then the later targetId!! calls throw
     * NullPointerException.
     */
    private val targetId: String? by lazy { intent.data?.getQueryParameter("targetId")  }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        back.setOnClickListener { onBackPressed() }
        name.text = intent.data?.getQueryParameter("title")
        targetId?.apply {
            // The avatar and its click-through to the profile are set only once the user info
            // arrives, so the avatar stays unclickable until then.
            IMUtil.fetchUserInfo(this).subscribe {
                avatar.setAvatar(it.portraitUri)
                avatar.setOnClickListener { UserProfileActivity.start(this@ConversationActivity, targetId!!) }
            }.addTo(disposables)
        }
        // Moments targets open MomentsNewsActivity and finish here, before the fragment, the
        // subscriptions or the notification switch are set up.
        if (targetId?.let(ChatTargetChecker::isMomentsTarget) == true) {
            startActivity<MomentsNewsActivity>()
            finish()
            return
        }
        // For targets that are not special users, a forbidden state closes the screen. With a user
        // state, the larger of the account and device values is tested, e.g. max(0, 2) = 2 > 0
        // finishes. With no state, only the device value counts.
        if (!ChatTargetChecker.isSpecialUser(targetId!!)) {
            UserService.getState().apply {
                if (this != null) {
                    if (max(this.messageForbidden(), DeviceRequest.messageForbidden) > 0) {
                        finish()
                        return
                    }
                } else if (DeviceRequest.messageForbidden > 0) {
                    finish()
                    return
                }
            }
        }

        // Set before the fragment is configured, so ConversationFragmentEx can read the target
        // from this shared field.
        ConversationFragmentEx.sharedTargetId = targetId!!
        val fragment = supportFragmentManager.findFragmentById(R.id.conversation) as ConversationFragmentEx

        initPermission()
        fragment.uri = Uri.parse("rong://" + applicationInfo.packageName)
            .buildUpon()
            .appendPath("conversation")
            .appendPath(intent.data!!.lastPathSegment!!.toUpperCase(Locale.US).let { Conversation.ConversationType.valueOf(it).getName().toLowerCase(Locale.US) })
            .appendQueryParameter("targetId", targetId)
            .build()

        // Only failures for this conversation's target with a non-empty code reach
        // showStatusError.
        RequestSudyDetailFailed::class.java.toObservable()
                .filter { it.userId == this.targetId && it.code != "" }
                .map { it.code }
                .httpScheduler()
                .subscribe { showStatusError(it) }
                .addTo(disposables)

        // Re-runs initPermission on each change, so the banner and order list follow the latest
        // permission.
        MessagePermissionChanged::class.java.toObservable()
            .subscribe {
                initPermission()
            }
            .addTo(disposables)
        // Both requests are subscribed only for their side effects; their results are not read
        // here.
        OrderCache.requestUserOrders(targetId!!).subscribe().addTo(disposables)
        SudyDetailRequest(targetId!!).request().catchError(false).subscribe().addTo(disposables)

        // Only switching on acts. If notifications are already enabled nothing happens; otherwise
        // a system settings screen opens, but only on Android O and above.
        notificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                when {
                    NotificationManagerCompat.from(this).areNotificationsEnabled() -> {

                    }
                    else -> {
                        val context = this@ConversationActivity
                        // The notification settings actions and EXTRA_APP_PACKAGE used below exist
                        // from API 26, so older versions open nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // A channel-specific settings intent is built only when the channel id
                            // is non-empty; otherwise the app-level notification settings intent
                            // is used.
                            val intent = "".takeIf(String::isNotEmpty)?.let {
                                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, it)
                            } ?: Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            context.startActivity(intent)
                        }
                    }
                }

            }
        }

    }

    override fun onResume() {
        super.onResume()

        // The prompt is hidden when notifications count as enabled. With a non-empty channel id,
        // that channel's importance (UNSPECIFIED when the channel is missing) must differ from
        // NONE; otherwise areNotificationsEnabled decides. Running this in onResume refreshes it
        // after returning from settings.
        notificationLayout.visibility = if ("".run { if (isNotEmpty()) NotificationManagerCompat.from(this@ConversationActivity).getNotificationChannelCompat(this)?.importance ?: IMPORTANCE_UNSPECIFIED != IMPORTANCE_NONE else NotificationManagerCompat.from(this@ConversationActivity).areNotificationsEnabled() }) View.GONE else View.VISIBLE
        // Uses the same test, so the switch is off exactly when the prompt shows. Setting it fires
        // the change listener, but it only becomes true when notifications are enabled, and that
        // branch does nothing, so no settings screen reopens.
        notificationSwitch.isChecked = "".run { if (isNotEmpty()) NotificationManagerCompat.from(this@ConversationActivity).getNotificationChannelCompat(this)?.importance ?: IMPORTANCE_UNSPECIFIED != IMPORTANCE_NONE else NotificationManagerCompat.from(this@ConversationActivity).areNotificationsEnabled() }

    }

    /**
     * Maps a server error code onto the overlay; codes not listed leave the screen unchanged.
     * DEACTIVATE_USER sets only the image, so noDataText keeps its layout text.
     */
    private fun showStatusError(code: String) {
        when(code) {
            ApiThrowable.ME_BLOCK_THIS_USER -> {
                showNoDataLayout()
                noDataText.setText(R.string.profile_me_block_other)
                noDataImage.setImageResource(R.mipmap.ic_profile_block)
            }
            ApiThrowable.OTHER_BLOCK_ME -> {
                showNoDataLayout()
                noDataText.setText(R.string.profile_other_block_me)
                noDataImage.setImageResource(R.mipmap.ic_profile_block)
            }
            "50084" -> {
                showNoDataLayout()
                noDataText.setText(R.string.this_account_is_deleted)
                noDataImage.setImageResource(R.mipmap.ic_profile_no_data)
            }
            ApiThrowable.DEACTIVATE_USER -> {
                showNoDataLayout()
                noDataImage.setImageResource(R.mipmap.ic_profile_no_data)
            }
            ApiThrowable.PROFILE_UNENABLE -> {
                showNoDataLayout()
                noDataText.setText(R.string.this_user_profile_is_currently_blocked_for_violating_the_terms)
                noDataImage.setImageResource(R.mipmap.ic_profile_no_data)
            }
        }
        return
    }

    private fun showNoDataLayout() {
        // Any exception while updating the overlay views is printed and swallowed instead of
        // propagating to the event subscription.
        try {
            noDataLayout.visibility = View.VISIBLE
            noDataLayout.isClickable = true
            // Consumes clicks so the conversation underneath can't be used
            noDataLayout.setOnClickListener {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the in-service banner from the current permission. When it is not InService, the
     * banner is only hidden and its old texts stay in place.
     */
    private fun initPermission() {
        val permission = MessageManager.checkPermission2(targetId!!) { false }
        if (permission.permission is MessagePermission.InService) {
            inService.visibility = View.VISIBLE

            // The order-count link is shown only when there is more than one order.
            total.visibility = if (permission.orders.size > 1) View.VISIBLE else View.GONE

            // The fallback to an empty string never applies, because targetId!! above already
            // requires a non-null value.
            TargetIdEvent(targetId ?: "").post()

            // Picks the order with the smallest create_time, so with times 100 and 200 the one at
            // 100 is shown. The !! throws if the orders list is empty.
            val last = permission.orders.minByOrNull { it.create_time }!!
            // Types "0", "1" and "2" map to text, voice and video chat. Any other value leaves the
            // previous type text in place.
            when(last.type) {
                "0" -> {
                    type.text = R.string.text_chat.string
                }
                "1" -> {
                    type.text = R.string.voice_chat.string
                }
                "2" -> {
                    type.text = R.string.video_chat.string
                }
            }
            // Only the amount is colored. length is captured after the price prefix, so if the
            // prefix has 7 characters and the amount part is "30 coins", the span covers
            // characters 7 to 15.
            cost.text = SpannedString(SpannableStringBuilder().apply {
                append("${R.string.price.string}: ")
                val color = ForegroundColorSpan(R.color.c62.color)

                val length = length

                append("${last.cost} ${R.string.coins.string}")
                setSpan(color, length, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
            total.text = getString(R.string.more_in_service_tip, permission.orders.size.toString())
            total.setOnClickListener {
                // Each click builds a new dialog listing every order. Each row repeats the
                // banner's type mapping and colored cost and adds a type icon.
                MaterialDialog(this@ConversationActivity).show {
                    customView(R.layout.dialog_message_service, scrollable = true, noVerticalPadding = true)
                    val layout = view
                    permission.orders.forEach {
                        // Inflated with a null parent, so the row gets its layout params only when
                        // it is added to rootLayout.
                        val childLayout = this.layoutInflater.inflate(R.layout.item_dialog_service, null, false)
                        when(it.type) {
                            "0" -> {
                                childLayout.type.text = R.string.text_chat.string
                                childLayout.typeImage.setImageResource(R.mipmap.ic_message_textchat)
                            }
                            "1" -> {
                                childLayout.type.text = R.string.voice_chat.string
                                childLayout.typeImage.setImageResource(R.mipmap.ic_message_voicechat)
                            }
                            "2" -> {
                                childLayout.type.text = R.string.video_chat.string
                                childLayout.typeImage.setImageResource(R.mipmap.ic_message_videochat)
                            }
                        }
                        childLayout.cost.text = SpannedString(SpannableStringBuilder().apply {
                            append("${R.string.price.string}: ")
                            val color = ForegroundColorSpan(R.color.c62.color)

                            val length = length

                            append("${it.cost} ${R.string.coins.string}")
                            setSpan(color, length, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        })
                        layout.rootLayout.addView(childLayout)
                    }
                }
            }
        } else {
            inService.visibility = View.GONE
        }
    }

    /**
     * Overridden with an empty body, so touch events passed to this hook are ignored.
     */
    override fun handleTouchEvent(event: MotionEvent) {
    }
}
