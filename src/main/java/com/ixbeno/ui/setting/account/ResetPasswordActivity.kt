/*
 * Lets the user set a new password in one of three modes chosen by the "data" intent extra. Modify
 * mode changes the password while signed in and asks for the current one. Reset mode uses a
 * verification code from the intent. Forgot mode does the same reset and then signs in. initView
 * reads the mode, shows or hides the current-password input, settles which email to use and wires
 * both buttons. Submitting checks the fields locally before sending ChangePassword or
 * ResetPassword, and every request subscription is added to disposables.
 */
package com.ixbeno.ui.setting.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.LoginModel
import com.ixbeno.content.request.ChangePassword
import com.ixbeno.content.request.ResetPassword
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.register.RegisterInputInfoActivity
import com.ixbeno.ui.setting.email.VerifyEmailActivity
import com.ixbeno.utils.ResetSuccessEvent
import com.ixbeno.utils.ex.loading
import kotlinx.android.synthetic.main.ac_reset_password.*
import org.jetbrains.anko.startActivity

class ResetPasswordActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId: Int
        get() = R.layout.ac_reset_password
    override val viewModel: ActivityViewModel = ActivityViewModel()

    companion object {
        // Screen modes passed in the "data" extra
        val modifyPasswordMode = 0
        val resetPasswordMode = 1
        val forgotPasswordMode = 2
        val verifyCodeExtraKey = "VERIFY_CODE"
        val emailExtraKey = "email"
    }

    /**
     * Read lazily because the intent is only available once the activity exists; a missing extra
     * means modify mode.
     */
    private val type by lazy { intent.getIntExtra("data", modifyPasswordMode) }

    /**
     * Starts as the signed-in user's email, or empty when no user is stored; initView may replace
     * it with one from the intent.
     */
    private var email = UserService.getUser()?.email ?: ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.reset_password.string
        // Only modify mode, or a mode value other than reset and forgot, shows the
        // current-password input; its visibility later decides whether that field is validated.
        currentPassword.visibility = if (type != resetPasswordMode && type != forgotPasswordMode) View.VISIBLE else View.GONE
        when(type){
            modifyPasswordMode ->{
                ac_reset_password_current_password_layout.visibility = View.VISIBLE
            }
            resetPasswordMode ->{
                ac_reset_password_current_password_layout.visibility = View.GONE
                // Reset mode keeps the stored email unless the intent supplies a non-empty one.
                if (!intent.getStringExtra(emailExtraKey).isNullOrEmpty()){
                    email = intent.getStringExtra(emailExtraKey) ?: ""
                }
            }
            forgotPasswordMode ->{
                // Forgot mode always takes the intent email, falling back to empty rather than to
                // the stored user's email.
                email = intent.getStringExtra(emailExtraKey) ?: ""
                ac_reset_password_current_password_layout.visibility = View.GONE
            }
        }

        forgotPassword.setOnClickListener {
            // Opens VerifyEmailActivity with its RESET_PASSWORD value under the same "data" key
            // this screen reads.
            startActivity<VerifyEmailActivity>("data" to VerifyEmailActivity.RESET_PASSWORD)
        }
        submit.setOnClickListener {
            val currentPwd = currentPassword.text.toString()
            val newPwd = newPassword.text.toString()
            val repeatPwd = repeatPassword.text.toString()
            val isVisible = currentPassword.visibility == View.VISIBLE
            // && binds tighter than ||, so an empty current password only fails when that field is
            // shown, while an empty new or repeated password always fails.
            if (isVisible && currentPwd.isEmpty() || newPwd.isEmpty() || repeatPwd.isEmpty()) {
                ShowFailedToast(R.string.please_input_password.string).post()
            } else if (newPwd != repeatPwd) {
                ShowFailedToast(R.string.password_should_be_comparative.string).post()
            } else if (newPwd.length !in 6..25 || (currentPassword.visibility == View.VISIBLE && currentPwd.length !in 6..25)) {
                ShowFailedToast(R.string.error_password_length.string).post()
            } else {
                if (type == modifyPasswordMode) {
                    ChangePassword(currentPwd, newPwd)
                            .request(true)
                            .loading()
                            // A wrong current password shows the server's error and the screen stays.
                            .catchError()
                            .subscribe {
                                ShowSuccessToast(R.string.success.string).post()
                                // The new password is stored only after the server accepts the
                                // change.
                                UserService.savePassword(newPwd)
                                finish()
                            }
                            .addTo(disposables)
                }else{
                    // Every mode other than modify lands here; a missing verification-code extra
                    // is sent as an empty string.
                    ResetPassword(email,intent.getStringExtra(verifyCodeExtraKey) ?: "",newPwd)
                            .request()
                            .loading()
                            // request() has shown the error already; this only keeps it from crashing.
                            .catchError(false)
                            .subscribe {
                                if (type == resetPasswordMode){
                                    ResetSuccessEvent.post()
                                    // The success toast is posted 200 ms later through a Handler,
                                    // while the activity finishes at once.
                                    Handler().postDelayed({
                                        ShowSuccessToast(R.string.success.string).post()
                                    }, 200)
                                    finish()
                                }else if (type == forgotPasswordMode){
                                    // Forgot mode signs in with the email and the new password,
                                    // then stores the returned user and the password before
                                    // choosing the next screen.
                                    LoginModel(email,newPwd)
                                            .request()
                                            .loading()
                                            .catchError()
                                            .subscribe { user ->
                                                UserService.acceptUser(user)
                                                UserService.savePassword(newPwd)
                                                // Users who still need certification go to
                                                // RegisterInputInfoActivity; all others go to
                                                // MainActivity.
                                                if (UserService.needsCertification()) {
                                                    val intent = Intent(this@ResetPasswordActivity, RegisterInputInfoActivity::class.java)
                                                    startActivity(intent)
                                                } else {
                                                    val intent = Intent(this@ResetPasswordActivity, MainActivity::class.java)
                                                    // CLEAR_TOP removes the activities above an existing
                                                    // MainActivity in the task rather than stacking
                                                    // another copy on top.
                                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    startActivity(intent)
                                                }
                                            }
                                            .addTo(disposables)
                                }
                            }
                            .addTo(disposables)
                }

            }
        }
    }
}
