/*
 * Runs the entry screen for signing in or starting sign-up. Taps on the two role images record a
 * role through AppInitializer and open RegisterInputInfoActivity, the Facebook image starts
 * LoginHelper, and the legal links open WebActivity. Loading state from LoginViewModel drives
 * loadingDialog, and LoginHelper needs activity results and onDestroy forwarded to it. A finished
 * sign-in arrives either as a UserUpdatedEvent on EventBus or as the LoginRequest.isPending flag
 * checked shortly after start. Both paths end in onLoginSuccess, which picks the next screen from
 * the stored user and closes the task's screens.
 */
package com.ixbeno.ui.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.adgvcxz.addTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.privacyUrl
import com.ixbeno.termsUrl
import com.ixbeno.dialog.runOrShowAuthorization
import com.ixbeno.network.request.login.LoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.LoginClickEvent
import com.ixbeno.utils.LoginHelper
import com.ixbeno.utils.UserUpdatedEvent
import com.ixbeno.utils.ex.app
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity<LoginViewModel, LoginState>() {

    /**
     * Built with this activity; it only works if onActivityResult and onDestroy below keep
     * forwarding to it.
     */
    private val loginHelper = LoginHelper(this)

    override val layoutId: Int = R.layout.activity_login
    override val viewModel: LoginViewModel = LoginViewModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun initBinding() {
        super.initBinding()


        // Inside the handler, this is the new isLoading value, so true shows loadingDialog and
        // false dismisses it.
        viewModel.toBind(disposables) {
            add({ isLoading }, {
                if (this) {
                    loadingDialog.show()
                } else {
                    loadingDialog.dismiss()
                }
            })
        }

        viewModel.toEventBind(disposables) {
            // Unlike the addAction bindings below, this one turns each tap into a LoginClickEvent
            // value for toEventBind to handle rather than acting here.
            add({ clicks() }, findViewById<TextView>(ViewIds.loginIn)) {
                LoginClickEvent(this@LoginActivity)
            }

            addAction({ clicks() }, findViewById<ImageView>(ViewIds.daddy)) {
                // Role and sexual/gender values are stored before the sign-up screen opens, so
                // RegisterInputInfoActivity starts with the chosen role already set.
                AppInitializer.setType("d")
                AppInitializer.setSexualAndGender("0", "0")
                startActivity<RegisterInputInfoActivity>()
            }

            addAction({ clicks() }, findViewById<ImageView>(ViewIds.baby)) {
                AppInitializer.setType("b")
                AppInitializer.setSexualAndGender("0", "1")
                startActivity<RegisterInputInfoActivity>()
            }
            addAction({ clicks() }, findViewById<ImageView>(ViewIds.facebook)) {
                loginHelper.login(true)
            }
            addAction({ clicks() }, findViewById<TextView>(ViewIds.termsOfServices)) {
                startActivity<WebActivity>("data" to termsUrl, "data1" to ResourceUtils.getString(R.string.term_of_service))
            }
            addAction({ clicks() }, findViewById<TextView>(ViewIds.privacyPolicy)) {
                startActivity<WebActivity>("data" to privacyUrl, "data1" to ResourceUtils.getString(R.string.privacy_policy))
            }
        }

        // delay moves delivery off the main thread, so observeOn brings it back before any
        // activity is started or finished.
        EventBus.toObservable(UserUpdatedEvent::class.java)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only a screen the user can see routes onward; otherwise it just finishes so
                    // it does not launch screens from the background.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        onLoginSuccess()
                    } else {
                        finish()
                    }
                }.addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // A profile that already has a type skips the role choice and goes straight back into
        // sign-up.
        if (AppInitializer.profile.type.isNotEmpty()) {
            startActivity<RegisterInputInfoActivity>()
        }

        val eventName = AnalyticsEvents.getEventName()
        val fbAnalytics = FirebaseAnalytics.getInstance(app())
        //是否安装之后第一次启动
        if (!AppPrefs.getBoolean(eventName, false)) {
            // The flag is written before logging, so the event is sent at most once for each
            // eventName.
            AppPrefs.edit().apply {
                putBoolean(eventName, true)
            }.apply()
            val bundle: Bundle? = null
            val isDaddy: Boolean? = null
            val type = if (isDaddy == false) {
                "_Baby"
            } else if (isDaddy == true) {
                "_Daddy"
            } else {
                ""
            }
            fbAnalytics.logEvent(eventName + type, bundle)
        }

        // Waits 500 ms after start before showing the authorization prompt and checking for a
        // pending login.
        Handler().postDelayed({
            runOrShowAuthorization { }
            if (LoginRequest.isPending) {
                // The flag is cleared before routing, so a second run of this check cannot route
                // twice.
                LoginRequest.isPending = false
                onLoginSuccess()
            }

        }, 500)

        findViewById<TextView>(ViewIds.loginIn).let {
            val spannableStringBuilder = SpannableStringBuilder()
            val underlineSpan = UnderlineSpan()
            // The builder is empty, so start is 0 and the underline covers the whole label.
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(findViewById<TextView>(ViewIds.loginIn).text)
            spannableStringBuilder.setSpan(underlineSpan, start, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            it.setText(SpannedString(spannableStringBuilder))
        }
    }

    override fun onBackPressed() {
        // Closes every screen below this one in the task as well, so back from here leaves the app
        // instead of returning to earlier screens.
        finishAffinity()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        loginHelper.onDestroy()
    }
}

/**
 * Where a signed-in user goes from the sign-in and sign-up screens, which all close behind.
 */
fun Activity.onLoginSuccess() {
    // With no stored user, nothing happens and the calling screen stays open.
    val user = UserService.getUser()
    if (user != null) {
        // A missing real name or a missing avatar counts as an unfinished profile and sends the
        // user to gender selection first.
        if (user.realname.isEmpty() || user.avatar.isEmpty()) {
            startActivity<SelectGenderActivity>()
            finishAffinity()
        } else {
            // 2: opened after login
            MainActivity.start(this, 2)
            finishAffinity()
        }
    }
}
