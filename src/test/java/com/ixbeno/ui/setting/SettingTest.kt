/*
 * Drives the settings and account screens end to end against the in-process backend, checking each
 * result both on screen and in the server's state. The first test walks the rows of one settings
 * screen, coming back to it after each sub-screen. The second follows the account's e-mail,
 * password and deactivation flows, ending with reactivation at login. The third covers the
 * refusals. Mailed codes are read back from the server's mailbox.
 */
package com.ixbeno.ui.setting

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.faqUrl
import com.ixbeno.privacyUrl
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.register.LoginActivity
import com.ixbeno.ui.setting.about.AboutActivity
import com.ixbeno.ui.setting.account.DeactivateAccountActivity
import com.ixbeno.ui.setting.account.DeleteAccountActivity
import com.ixbeno.ui.setting.account.MyAccountActivity
import com.ixbeno.ui.setting.account.ResetPasswordActivity
import com.ixbeno.ui.setting.email.ChangeEmailActivity
import com.ixbeno.ui.setting.email.EmailActivity
import com.ixbeno.ui.setting.email.SendEmailActivity
import com.ixbeno.ui.setting.email.VerifyEmailActivity
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Settings from the me tab, and the account: e-mail, password, deactivation. */
@RunWith(RobolectricTestRunner::class)
class SettingTest : ScreensTest() {

    /** The settings screen, opened from the me tab of the main screen. */
    private fun settings(): SettingActivity {
        val main = open(Robolectric.buildActivity(MainActivity::class.java))
        main.click(R.id.setting)
        return next(main, SettingActivity::class.java)
    }

    /**
     * Reads the newest mail to [email] and keeps what follows its first ": ", so a message "code:
     * 4821" gives "4821". With no mail to that address, last() throws and the test fails.
     */
    private fun code(email: String) = Backend.server.state.mailbox.last { it.first == email }.second.substringAfter(": ")

    @Test
    fun settingsSaveTheSwitchesUnblockUsersClearTheCacheShowFaqAndAboutAndLogOut() {
        val ann = Backend.newUser(name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        // Ann blocks Bea directly in the server state, so the block list has a row before any
        // screen opens.
        ann.blocked.add(bea.id)
        signIn(ann)
        val settings = settings()

        settings.click(R.id.ac_setting_message_layout)
        val notifications = next(settings, NotificationsActivity::class.java)
        assertTrue(notifications.findViewById<CompoundButton>(R.id.newLike).isChecked)
        notifications.click(R.id.newLike)
        // Unchecking stores "0" under the user, the group and the key.
        assertEquals("0", Backend.server.state.settings[Triple(ann.id, "notification", "new_like")])
        // A fresh screen reads the stored value back, showing the switch was saved and not only
        // toggled in the view.
        assertFalse(open(Robolectric.buildActivity(NotificationsActivity::class.java)).findViewById<CompoundButton>(R.id.newLike).isChecked)

        settings.click(R.id.ac_setting_email)
        next(settings, EmailSubscribeActivity::class.java).click(R.id.newsletter)
        assertEquals("0", Backend.server.state.settings[Triple(ann.id, "email_subscription", "newsletter")])

        settings.click(R.id.ac_setting_block_user)
        val blocked = next(settings, BlockUserListActivity::class.java)
        val list = blocked.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(list.texts().contains("Bea"))
        // Row 0 is Bea, the only blocked user; the unblock waits for the dialog's confirm.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        confirm()
        assertTrue(ann.blocked.isEmpty())
        assertFalse(list.texts().contains("Bea"))

        settings.click(R.id.clearCache)
        confirm()
        // The disk cache is cleared off the main thread, then the screen waits 2.4 s before it says so.
        Backend.idleUntil {
            // Each pass moves the main looper half a second ahead and checks the newest dialog.
            // The as? cast and the null checks make a missing or different dialog count as not
            // yet.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            (ShadowDialog.getLatestDialog() as? MaterialDialog)?.view?.texts()?.contains(app.getString(R.string.cache_cleared)) == true
        }

        settings.click(R.id.feedback)
        // The FAQ intent is taken here without opening it, so the next next() call reads the About
        // intent instead of this one.
        assertEquals(faqUrl, shadowOf(settings).nextStartedActivity.getStringExtra("data"))
        settings.click(R.id.ac_setting_about_sudy)
        val about = next(settings, AboutActivity::class.java)
        about.click(R.id.privacyPolicy)
        assertEquals(privacyUrl, next(about, WebActivity::class.java).intent.getStringExtra("data"))

        settings.click(R.id.ac_setting_log_out)
        confirm()
        // Confirming the log-out clears the local user, finishes the settings screen and starts
        // login.
        assertNull(UserService.getUser())
        assertTrue(settings.isFinishing)
        next(settings, LoginActivity::class.java)
    }

    @Test
    fun theAccountVerifiesAndChangesTheEmailChangesThePasswordAndDeactivates() {
        val ann = Backend.newUser(name = "Ann")
        signIn(ann)
        val settings = settings()
        settings.click(R.id.ac_setting_my_count)
        val account = next(settings, MyAccountActivity::class.java)

        // verify the e-mail with a mailed code
        account.click(R.id.emailLayout)
        val email = next(account, EmailActivity::class.java)
        // offline, sending says so once and the button stays ready
        val failures = mutableListOf<String>()
        // Every failure toast posted on the event bus is recorded until disposed, to count how
        // often the failure is shown.
        val failing = ShowFailedToast::class.java.toObservable().subscribe { failures.add(it.message) }
        val api = System.getProperty("api_url")
        // Points the app's requests at a local address where the test expects the connection to
        // fail. The finally restores the address even if the click throws, so later requests reach
        // the backend again.
        System.setProperty("api_url", "http://127.0.0.1:9/public/api/app")
        try {
            email.click(R.id.ac_mail_send_verification_email)
        } finally {
            System.setProperty("api_url", api)
        }
        failing.dispose()
        assertEquals(listOf(app.getString(R.string.oops_no_internect)), failures)
        // The send button is enabled again after the failure, so the user can retry.
        assertTrue(email.findViewById<View>(R.id.ac_mail_send_verification_email).isEnabled)
        email.click(R.id.sendEmail)
        val send = next(email, SendEmailActivity::class.java)
        send.click(R.id.send)
        val verify = next(send, VerifyEmailActivity::class.java)
        verify.type(R.id.captcha, code(ann.email))
        verify.click(R.id.submit)
        assertTrue(ann.emailVerified)
        // The local user record is updated too, not only the server's.
        assertEquals("1", UserService.getUser()!!.is_certified_email)

        // change it: the code goes to the new address
        email.click(R.id.ac_email_change_email)
        val change = next(email, ChangeEmailActivity::class.java)
        // The nanosecond suffix keeps the address from clashing with users that earlier tests left
        // on the server.
        val newEmail = "new${System.nanoTime()}@mail.example"
        // "secret12" is the password the backend's new users get, as the later assertion on
        // ann.password shows.
        change.type(R.id.password, "secret12")
        change.type(R.id.email, newEmail)
        change.click(R.id.submit)
        val confirmChange = next(change, VerifyEmailActivity::class.java)
        confirmChange.type(R.id.captcha, code(newEmail))
        confirmChange.click(R.id.submit)
        assertEquals(newEmail, ann.email)
        // The e-mail screen opened earlier is still open, and it shows the new address when the
        // flow returns to it.
        assertTrue(email.shows(newEmail))

        // change the password: a wrong current one gets the server's error
        account.click(R.id.resetPassword)
        val password = next(account, ResetPasswordActivity::class.java)
        password.type(R.id.currentPassword, "wrong123")
        password.type(R.id.newPassword, "newpass34")
        password.type(R.id.repeatPassword, "newpass34")
        password.click(R.id.submit)
        assertTrue(password.shows(app.getString(R.string.err_50002)))
        assertEquals("secret12", ann.password)
        // Only the current password is retyped; the new and repeated ones keep their earlier text.
        password.type(R.id.currentPassword, "secret12")
        password.click(R.id.submit)
        assertEquals("newpass34", ann.password)

        // deactivate: after the password, the reasons
        account.click(R.id.deleteAccount)
        val delete = next(account, DeleteAccountActivity::class.java)
        delete.type(R.id.password, "newpass34")
        delete.click(R.id.submit)
        val deactivate = next(delete, DeactivateAccountActivity::class.java)
        // layout2 picks a reason; without one the submit is refused, as the third test checks.
        deactivate.click(R.id.layout2)
        deactivate.click(R.id.submit)
        assertTrue(ann.deactivated)
        // The sign-out is checked only after the main looper runs a second ahead, so work posted
        // with a delay has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(UserService.getUser())
        val login = next(deactivate, LoginActivity::class.java)

        // signing in with the new e-mail asks to reactivate the account
        login.click(R.id.loginIn)
        // Login opens a sheet dialog rather than a new screen, so its fields are looked up in the
        // dialog.
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        sheet.findViewById<EditText>(R.id.email).setText(newEmail)
        sheet.findViewById<EditText>(R.id.password).setText("newpass34")
        sheet.findViewById<View>(R.id.next).performClick()
        Backend.idle()
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).view.texts().contains(app.getString(R.string.sign_in_will_reactivate)))
        // Confirming the reactivation prompt signs in and clears the server's deactivated flag.
        confirm()
        Backend.idleUntil { UserService.getUser()?.user_id == ann.id }
        assertFalse(ann.deactivated)
    }

    @Test
    fun aTakenEmailAWrongCodeAWrongPasswordOrNoReasonStopTheAccountChanges() {
        val ann = Backend.newUser(name = "Ann")
        val bob = Backend.newUser(name = "Bob")
        signIn(ann)

        // a taken e-mail: the server refuses and no code is mailed
        val change = open(Robolectric.buildActivity(ChangeEmailActivity::class.java))
        // Opened directly, the screen needs only the signed-in session, not the path through
        // settings.
        change.type(R.id.password, "secret12")
        change.type(R.id.email, bob.email)
        val errors = mutableListOf<String>()
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        change.click(R.id.submit)
        assertTrue(change.shows(app.getString(R.string.err_50062)))
        // Once, though both the request and its catchError() show failures.
        assertEquals(listOf(app.getString(R.string.err_50062)), errors)
        listening.dispose()
        assertNull(shadowOf(change).nextStartedActivity)

        // a wrong code: the address stays
        val newEmail = "new${System.nanoTime()}@mail.example"
        // The screen is reused: the password typed above is still there, so only the address
        // changes.
        change.type(R.id.email, newEmail)
        change.click(R.id.submit)
        val verify = next(change, VerifyEmailActivity::class.java)
        verify.type(R.id.captcha, "000000")
        verify.click(R.id.submit)
        assertTrue(verify.shows(app.getString(R.string.err_50021)))
        assertEquals(ann.email, UserService.getUser()!!.email)
        // Neither the local record nor any server user holds the new address.
        assertFalse(Backend.server.state.users.values.any { it.email == newEmail })

        // a wrong password goes no further than the password
        val delete = open(Robolectric.buildActivity(DeleteAccountActivity::class.java))
        delete.type(R.id.password, "wrong123")
        delete.click(R.id.submit)
        assertTrue(delete.shows(app.getString(R.string.err_50002)))
        // No screen is started, so the reasons page is never reached.
        assertNull(shadowOf(delete).nextStartedActivity)

        // no reason: nothing is sent
        val deactivate = open(Robolectric.buildActivity(DeactivateAccountActivity::class.java))
        // Submitting with no reason picked.
        deactivate.click(R.id.submit)
        assertTrue(deactivate.shows(app.getString(R.string.please_input_deactivate_reason_)))
        assertFalse(ann.deactivated)
    }
}
