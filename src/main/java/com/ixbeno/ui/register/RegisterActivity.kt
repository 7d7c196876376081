/*
 * Registration screen. The email and password fields and the next button are bound to
 * RegisterViewModel events. Social sign-in, the terms and privacy links, a password-visibility
 * toggle and back are handled directly in the activity. On creation it logs a one-time analytics
 * event whose suffix depends on the stored profile, and it shows the Google social layout.
 * LoginHelper is built with the activity, gets every activity result forwarded and is released in
 * onDestroy.
 */
package com.ixbeno.ui.register

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.toEventBind
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.sudy.cougar.R
import com.ixbeno.privacyUrl
import com.ixbeno.termsUrl
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.LoginHelper
import com.ixbeno.utils.PasswordInputEvent
import com.ixbeno.utils.SetEmail
import com.ixbeno.utils.SubmitRegisterEvent
import com.ixbeno.utils.ex.app
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity<RegisterViewModel, RegisterState>() {

    override val layoutId: Int
        get() = R.layout.activity_register

    override val viewModel: RegisterViewModel = RegisterViewModel()

    private val loginHelper = LoginHelper(this)

    override fun initBinding() {
        super.initBinding()
        viewModel.toEventBind(disposables) {
            // Every text change sends a SetEmail with the field's full current text, so the view
            // model holds the latest edit, not only a final value.
            add({ textChanges().map { it.toString() } }, email) { SetEmail(this) }
            add({ textChanges().map { it.toString() } }, password) { PasswordInputEvent(this) }
            // The event carries the activity instance rather than the clicked view.
            add({ clicks() }, next) { SubmitRegisterEvent(this@RegisterActivity) }
            // The facebook button calls loginHelper.login(false) directly; nothing goes through
            // the view model.
            addAction({ clicks() }, facebook) {  loginHelper.login(false) }

            addAction({ clicks() },
                    termsOfServices to {
                        // WebActivity receives the URL under "data" and the localized label under
                        // "data1"; the privacy link below uses the same keys.
                        startActivity<WebActivity>("data" to termsUrl, "data1" to ResourceUtils.getString(R.string.term_of_service))
                    }, privacyPolicy to {
                startActivity<WebActivity>("data" to privacyUrl, "data1" to ResourceUtils.getString(R.string.privacy_policy))
            }, eye to {
                // The password counts as hidden only when inputType is exactly
                // TEXT_VARIATION_PASSWORD or TYPE_CLASS_TEXT; any other value, including the
                // VISIBLE_PASSWORD set in this branch, takes the else branch and hides it again.
                if (password.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
                    eye.setImageResource(R.mipmap.ic_welcome_login_eyes_display)
                    password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    // After each switch the cursor is placed after the last character.
                    password.setSelection(password.text.length)
                } else {
                    eye.setImageResource(R.mipmap.ic_welcome_login_eyes_hide)
                    password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    password.setSelection(password.text.length)
                }
            }, back to {
                finish()
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val analyticsName = AnalyticsEvents.eventName()
        // daddy is true only when profile.sex is "1"; any other value, including an empty one,
        // gives the _Baby suffix.
        val daddy = AppInitializer.profile.sex == "1"
        val firebase = FirebaseAnalytics.getInstance(app())
        // the registration event is logged only once per name
        if (!AppPrefs.getBoolean(analyticsName, false)) {
            // The event name itself is the preference key, so a different eventName() result would
            // be logged again.
            AppPrefs.edit().apply {
                putBoolean(analyticsName, true)
            }.apply()
            // The else-if repeats the negated test, so exactly one of the two suffixed events is
            // logged.
            if (!daddy)
                firebase.logEvent("${analyticsName}_Baby", null)
            else if (daddy)
                firebase.logEvent("${analyticsName}_Daddy", null)
        }
        // The Google social layout is always shown here and the other one always hidden.
        googleSocialLayout.visibility = View.VISIBLE
        chinaSocialLayout.visibility = View.GONE

        // The next button is relabelled with the finish string.
        next.text = ResourceUtils.getString(R.string.finish)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginHelper.onDestroy()
    }
}
