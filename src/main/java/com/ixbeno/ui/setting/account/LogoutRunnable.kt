package com.ixbeno.ui.setting.account

import android.app.Activity
import com.ixbeno.UserService
import com.ixbeno.ui.register.LoginActivity
import org.jetbrains.anko.startActivity

/** Ends the session of a deactivated account: signed out, back at the sign-in screen, no way back. */
class LogoutRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        UserService.logout()
        activity.startActivity<LoginActivity>()
        activity.finishAffinity()
    }
}
