/*
 * Settings screen that decides once, at creation, which rows to show from the login type, the
 * email certification state and the language flag, and then wires each row to navigation, dialogs
 * or a preference write. initView sets the starting visibility and switch state, and initBinding
 * attaches the listeners. All subscriptions go into the shared disposables, so they end together
 * with the screen. Later verify-email or change-email events hide the verification row and badge
 * without rebuilding the screen.
 */
package com.ixbeno.ui.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.LoadingEvent as ShowLoading
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.copy
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.faqUrl
import com.ixbeno.isChineseSimplified
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.ui.register.LoginActivity
import com.ixbeno.ui.setting.about.AboutActivity
import com.ixbeno.ui.setting.account.MyAccountActivity
import com.ixbeno.ui.setting.email.EmailActivity
import com.bumptech.glide.Glide
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.ChangeEmailEvent
import com.ixbeno.utils.VerifyEmailEvent
import com.ixbeno.utils.ex.isCdn
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.ac_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

/**
 * Uses the plain ActivityViewModel and ActivityPresenter, so all screen logic lives in the two
 * overrides below.
 */
class SettingActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId: Int = R.layout.ac_setting

    override val viewModel: ActivityViewModel = ActivityViewModel()

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.settings.string
        toolbar.navigationIcon =
            R.mipmap.ic_editprofile_back.drawable
        // ac_setting_verify_email_layout
        if (UserService.isThirdUserLogin() || UserService.isCertifiedEmail()) {
            ac_setting_verify_email_layout.visibility = View.GONE
            ac_setting_my_count_red_circle.visibility = View.GONE
        } else {
            ac_setting_verify_email_layout.visibility = View.VISIBLE
            ac_setting_my_count_red_circle.visibility = View.VISIBLE
            // 有下划线
            ac_setting_verify_email.text = SpannableStringBuilder().run {
                // start is read before appending, so on this fresh builder it is 0 and the span
                // covers the whole appended text.
                val start = length
                append(ac_setting_verify_email.text)
                setSpan(
                    UnderlineSpan(),
                    start,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Copies the builder into an immutable SpannedString before it is assigned back to
                // the same view.
                SpannedString(this)
            }
        }
        // The email row is shown only to users who did not log in through a third party.
        ac_setting_email_layout.visibility =
            if (!UserService.isThirdUserLogin()) View.VISIBLE else {
                View.GONE
            }

        // Only the stored value 1 checks the switch. Any other value, including 2, leaves it
        // unchecked.
        acceleratedCheck.isChecked = isCdn == 1
        // The accelerated option and its divider are shown only when isChineseSimplified is true.
        if (isChineseSimplified) {
            acceleratedLayout.visibility = View.VISIBLE
            acceleratedLayoutLine.visibility = View.VISIBLE
        } else {
            acceleratedLayout.visibility = View.GONE
            acceleratedLayoutLine.visibility = View.GONE
        }

    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun initBinding() {
        // Each pair links a view to the lambda run on its clicks(). The binding uses the same
        // disposables as the other subscriptions.
        viewModel.toEventBind(disposables) {
            addAction(
                { clicks() },
                ac_setting_verify_email to { startActivity<EmailActivity>() },
                ac_setting_message_layout to { startActivity<NotificationsActivity>() },
                ac_setting_email to { startActivity<EmailSubscribeActivity>() },
                ac_setting_block_user to { startActivity<BlockUserListActivity>() },
                ac_setting_my_count to { startActivity<MyAccountActivity>() },
                ac_setting_my_failed_payment to { },
                ac_setting_sid to {
                    // The safe calls skip the copy when there is no state or no sid. The tips
                    // dialog still shows in either case.
                    UserService.getState()?.user_sid?.copy("sid")
                    createMessageDialog(
                        R.string.tips,
                        R.string.copy_sid_to.string
                    ).subscribe().addTo(disposables)
                },
                ac_setting_rate_sudy to { goToRate() },
                ac_setting_about_sudy to { startActivity<AboutActivity>() },
                clearCache to {
                    MaterialDialog(this@SettingActivity).title(R.string.tips).message(R.string.sure_to_clear_cache)
                        .positiveButton(R.string.ok) {
                            lifecycleScope.launch {
                                // Glide's disk cache must be cleared off the main thread, hence
                                // the IO context.
                                withContext(Dispatchers.IO) {
                                    Glide.get(this@SettingActivity)
                                        .clearDiskCache()
                                }
                                // Timing runs after the clear has already finished: 200 ms, then
                                // the loading indicator for 2000 ms, then 200 ms, about 2.4 s
                                // before the confirmation. Because the coroutine is in
                                // lifecycleScope, closing the screen cancels these steps.
                                delay(200)
                                ShowLoading(true).post()
                                delay(2000)
                                ShowLoading(false).post()
                                delay(200)
                                MaterialDialog(this@SettingActivity).title(R.string.tips)
                                    .message(R.string.cache_cleared)
                                    .positiveButton(R.string.ok)
                                    .show()
                            }
                        }
                        .negativeButton(R.string.cancel).show()
                },
                ac_setting_log_out to {
                    MaterialDialog(this@SettingActivity).title(R.string.log_out)
                        .message(R.string.want_log_out)
                        .positiveButton(R.string.log_out) {
                            // Logs out first, then starts the login screen. finishAffinity closes
                            // this activity and the ones below it in the task, so back does not
                            // return here.
                            UserService.logout()
                            startActivity<LoginActivity>()
                            finishAffinity()
                        }
                        .negativeButton(R.string.cancel).show()
                },
                ac_setting_verify_email_layout to { startActivity<EmailActivity>() },
                feedback to {
                    startActivity<WebActivity>(
                        "data" to faqUrl,
                        "data1" to R.string.faq_feedback.string
                    )
                }
            )
        }

        // RxBinding emits the current checked state on subscribe, so isCdn is rewritten at once. A
        // stored 0 leaves the switch unchecked and is replaced by 2.
        acceleratedCheck.checkedChanges()
            .subscribe {
                isCdn = if (it) 1 else 2
            }.addTo(disposables)

        // 收到邮箱事件，需要把 ac_setting_verify_email_layout 隐藏掉
        Observable.merge(
            VerifyEmailEvent::class.java.toObservable(),
            ChangeEmailEvent::class.java.toObservable()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            ac_setting_verify_email_layout.visibility = View.GONE
            ac_setting_my_count_red_circle.visibility = View.GONE
        }.addTo(disposables)
    }

}
