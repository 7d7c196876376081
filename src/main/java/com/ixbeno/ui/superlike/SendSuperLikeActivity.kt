/*
 * Lets the user send a super like with a short message to one user, whose id, avatar and sex
 * arrive as intent extras written by the companion's startActivity. initView sets up the views.
 * The send button checks, in order, certification, the remaining super-like count, non-empty text
 * and the message permission before it posts SuperLikeSomeone. A successful response stores the
 * returned count, refreshes the label, plays the animation and sends IM messages. Server message
 * templates are loaded into a flexbox, and tapping one inserts it at the caret. The count is held
 * as a string in UserService, and non-numeric values count as zero.
 */
package com.ixbeno.ui.superlike

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.marginBottom
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.navigationBarHeight
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.request.SuperLikeSomeone
import com.ixbeno.dialog.showBuySuperLikeAndVipDialog
import com.ixbeno.dialog.showBuySuperLikeDialog
import com.ixbeno.dialog.showSuperLikeAnimation
import com.ixbeno.network.request.GetSuperLikeMessageTemplateRequest
import com.ixbeno.network.request.SudyDetailRequest
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.SuperLikeSuccess
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.InputLengthFilter
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.hideKeyboard
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.transparentStatusBar
import com.ixbeno.utils.ex.updateMargin
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.rong.IMMessage
import com.ixbeno.utils.rong.IMUtil
import com.adgvcxz.addTo
import io.rong.message.TextMessage
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.jetbrains.anko.startActivity

class SendSuperLikeActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {


    /**
     * Builds the send label from the current count, and every place that changes the count calls
     * it afterwards. With count "3", the label is the base text followed by the formatted "left"
     * text in parentheses, and only that inner text is italic.
     */
    fun updateSendText() {
        val superLikeCount = UserService.getSuperLikeCount().toIntOrNull() ?: 0
        if (superLikeCount > 0) {
            val text = findViewById<TextView>(ViewIds.send)
            val builder = SpannableStringBuilder()
            val message1 = ResourceUtils.getString(R.string.send_super_like_without_count)
            builder.append(message1)
            builder.append("(")
            val span2 = StyleSpan(Typeface.ITALIC)
            // Taken after "(" is appended, so the italic span covers only message2 and not the
            // parentheses.
            val start = builder.length
            val message2 = getString(R.string.send_super_like_left, UserService.getSuperLikeCount())
            builder.append(message2)
            builder.setSpan(span2, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.append(")")
            // Wrapping in SpannedString gives the TextView an immutable snapshot of the builder.
            text.text = SpannedString(builder)
        } else {
            findViewById<TextView>(ViewIds.send).setText(R.string.send_super_like_without_count)
        }
    }

    companion object {

        /**
         * The keys "data", "data1" and "data2" must match the lazy reads of userId, avatar and sex
         * below.
         */
        fun startActivity(context: Context, userId: String, avatar: String, sex: String) {
            context.startActivity<SendSuperLikeActivity>("data" to userId, "data1" to avatar, "data2" to sex)
        }
    }

    override val layoutId: Int = R.layout.activity_send_super_like

    /**
     * A missing extra becomes an empty string rather than null.
     */
    private val userId: String by lazy { intent.getStringExtra("data") ?: "" }
    private val avatar: String by lazy { intent.getStringExtra("data1") ?: "" }
    private val sex: String by lazy { intent.getStringExtra("data2") ?: "" }

    override val viewModel: ActivityViewModel = ActivityViewModel()

    /**
     * Picks the purchase dialog by VIP status, and both paths run the same callback: refresh the
     * label, then post a success toast.
     */
    private fun buySuperLike() {
        if (UserService.isVip()) {
            showBuySuperLikeDialog(disposables) {
                updateSendText()
                EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.buy_super_like_success)))
            }
        } else {
            showBuySuperLikeAndVipDialog(disposables) {
                updateSendText()
                EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.buy_super_like_success)))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val back = findViewById<ImageView>(ViewIds.back)
        transparentStatusBar(back)
        val send = findViewById<TextView>(ViewIds.send)
        // Adds the navigation bar height to the existing bottom margin so the button stays clear
        // of the navigation bar.
        send.updateMargin(bottom = (send.marginBottom + navigationBarHeight()))
        back.setOnClickListener {
            onBackPressed()
        }
        updateSendText()

        val extraFilter = InputLengthFilter(100, "")
        // Replaces any filters already on the content field with this single length filter.
        findViewById<EditText>(ViewIds.content).filters = listOf(extraFilter).toTypedArray()

        // Opening the keyboard without remaining super likes offers to buy more
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                // Runs only when the keyboard opens and re-reads the count each time, so a
                // purchase made earlier is taken into account.
                if (isOpen) {
                    val superLikeCount = UserService.getSuperLikeCount().toIntOrNull() ?: 0
                    if (superLikeCount <= 0) {
                        buySuperLike()
                        hideKeyboard()
                    }
                }
            }
        })
        // Only "1" selects the "him" wording, and any other value, including an empty extra,
        // selects "her".
        if (sex == "1") {
            findViewById<TextView>(ViewIds.tellHim).text = ResourceUtils.getString(R.string.tell_him_how_you_feel)
        } else {
            findViewById<TextView>(ViewIds.tellHim).text = ResourceUtils.getString(R.string.tell_her_how_you_feel)
        }
        val glideBuilder = GlideBuilder(findViewById<ImageView>(ViewIds.avatar), avatar)
        glideBuilder.placeholder(R.mipmap.img_default_cougar_small_corner)
        glideBuilder.corner(ResourceUtils.dpToPx(6))
        glideBuilder.load()

        send.setOnClickListener {
            FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.clickSuperLikeSend(), null)
            // Certification is checked before the count, so an uncertified user never reaches the
            // purchase dialog from this button.
            if (!UserService.isCertified()) {
                MaterialDialog(this).show {
                    title(R.string.upgrade)
                    message(R.string.upgrade_to_sudy_premium_to_pass_the_review_immediately)
                    positiveButton(R.string.upgrade) {
                        PremiumDialogs.showPremiumDialog(this@SendSuperLikeActivity)
                    }
                }
                return@setOnClickListener
            }
            val superLikeCount = UserService.getSuperLikeCount().toIntOrNull() ?: 0
            if (superLikeCount > 0) {
                // Only a zero-length field is rejected, so whitespace-only text is still sent.
                if (findViewById<EditText>(ViewIds.content).text.isEmpty()) {
                    EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.send_super_like_content_empty_toast)))
                    return@setOnClickListener
                }
                val strictMessagePermission = UserService.getStrictMessagePermission()
                // A TimedPrivilege permission shows its own message instead of sending anything.
                if (strictMessagePermission is MessagePermission.TimedPrivilege) {

                    strictMessagePermission.showMessage()
                } else {
                    // Only a successful emission reaches the subscribe block, which handles the
                    // stored count, the label, the animation and the IM messages.
                    val disposable = SuperLikeSomeone(userId, findViewById<EditText>(ViewIds.content).text.toString())
                            .request(true)
                            .loading()
                            .subscribe { superLikeCount ->
                                UserService.setSuperLikeCount(superLikeCount.super_like_count.toString())
                                // Runs after the server's count has been stored, so the label
                                // reflects the new balance.
                                updateSendText()
                                SudyDetailRequest(userId).updateSuperLike()

                                // finish is deferred to the animation callback, while the IM sends
                                // below start right after the animation begins and do not wait for
                                // it.
                                showSuperLikeAnimation {
                                    EventBus.post(SuperLikeSuccess(userId))
                                    finish()
                                }
                                IMUtil.sendSuperLikeMessage(userId)
                                // Reads the field again after the response, so the IM text is
                                // whatever the field holds at that moment.
                                IMMessage.sendMessage2(userId, TextMessage(findViewById<EditText>(ViewIds.content).text.toString()),
                                        findViewById<EditText>(ViewIds.content).text.toString())
                            }
                    // Tied to the activity's disposables, so the pending request is disposed
                    // together with them.
                    disposable.addTo(disposables)
                }
            } else {
                buySuperLike()
            }
        }

        // Each emitted list clears the flexbox and rebuilds it, so the views always match the
        // latest template list.
        val templatesDisposable = GetSuperLikeMessageTemplateRequest().requestList().catchError()
                .subscribe {
                    findViewById<FlexboxLayout>(ViewIds.recyclerView).removeAllViews()
                    it.forEachIndexed { index, superLikeMessageTemplate ->
                        val sampleView = layoutInflater.inflate(R.layout.item_super_like_sample, null)
                        sampleView.findViewById<TextView>(ViewIds.content).text = superLikeMessageTemplate.content
                        sampleView.setOnClickListener {
                            // The logged position is one-based: the first template logs 1.
                            FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.clickSuperLikeWord(index + 1), null)
                            val editText = findViewById<EditText>(ViewIds.content)
                            val text = editText.text.toString()
                            val selectionStart = editText.selectionStart
                            // Inserts at the caret. For example, text "ab" with the caret at 1 and
                            // template "X" gives "aXb", and the next line then moves the caret to
                            // the end.
                            val newText = text.take(selectionStart) + superLikeMessageTemplate.content + text.substring(selectionStart)
                            editText.setText(newText)
                            editText.setSelection(editText.text.length)
                        }
                        findViewById<FlexboxLayout>(ViewIds.recyclerView).addView(sampleView)
                    }
                }
        templatesDisposable.addTo(disposables)
    }
}
