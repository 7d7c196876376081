/*
 * Walks through a password reset, from the e-mail screen to a fresh sign-in, against the shared
 * local backend. The mailed code is read from the server's mailbox. Each screen is built from the
 * intent the one before it started, so a step fails if the earlier screen did not start anything.
 */
package com.ixbeno.ui.register

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.setting.account.ResetPasswordActivity
import com.ixbeno.ui.setting.email.VerifyEmailActivity
import com.sudy.cougar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Forgotten password: e-mail, mailed code, new password, then a sign-in with it. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Waits after every tap, so the request it triggered has its answer before the test reads the
     * screen.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        Backend.idle()
    }

    /**
     * Collects the text of every TextView under this view, depth first; a view that is neither a
     * group nor a text view adds nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    @Test
    fun aMailedCodeLetsTheUserSetANewPasswordThatSignsIn() {
        UserService.logout()
        val account = Backend.newUser()

        val input = Robolectric.buildActivity(InputEmailActivity::class.java).setup().get()
        input.type(ViewIds.ac_input_email_email, account.email)
        input.click(ViewIds.ac_input_email_submit)
        val verify = Robolectric.buildActivity(VerifyEmailActivity::class.java, shadowOf(input).nextStartedActivity).setup().get()

        verify.click(ViewIds.send)
        // The code is whatever follows the first colon and space in the newest mail to this
        // address.
        val code = Backend.server.state.mailbox.last { it.first == account.email }.second.substringAfter(": ")

        // a wrong code: the server's error shows and the screen stays
        verify.type(ViewIds.captcha, "000000")
        verify.click(ViewIds.submit)
        // The server's error string must appear somewhere in the window, the screen must stay
        // open, and no next screen may start.
        assertTrue(verify.window.decorView.texts().contains(app.getString(R.string.err_50021)))
        assertFalse(verify.isFinishing)
        assertNull(shadowOf(verify).nextStartedActivity)

        verify.type(ViewIds.captcha, code)
        verify.click(ViewIds.submit)
        assertTrue(verify.isFinishing)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, shadowOf(verify).nextStartedActivity).setup().get()

        reset.type(ViewIds.newPassword, "newpass34")
        reset.type(ViewIds.repeatPassword, "newpass34")
        reset.click(ViewIds.submit)
        // The server's record now holds the new password.
        assertEquals("newpass34", account.password)
        // the reset closes its screen and the e-mail screen, back to signing in
        assertTrue(reset.isFinishing)
        assertTrue(input.isFinishing)
        // The reset leaves nobody signed in; the sign-in below proves the new password works.
        assertNull(UserService.getUser())

        EmailLoginRequest(app, account.email, "newpass34", "0").request().subscribe()
        Backend.idle()
        assertEquals(account.id, UserService.getUser()!!.user_id)
    }
}
