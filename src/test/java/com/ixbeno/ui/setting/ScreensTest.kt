/*
 * Gives the Robolectric screen tests a shared harness. The backend starts once per class, and
 * every screen opened through open() or next() is recorded and torn down after each test. The
 * click and confirm helpers wait for the backend, so assertions see finished requests. A screen is
 * followed by taking the intent the previous one started and building the named activity from it,
 * so extras travel as they do in the app.
 */
package com.ixbeno.ui.setting

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.request.login.EmailLoginRequest
import io.rong.imlib.RongIMClient
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.UserRecord

/** What the settings and verification tests share: a signed-in user and the screens a tap opens. */
abstract class ScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    protected val app get() = RuntimeEnvironment.getApplication()

    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()

    /**
     * Tears screens down newest first, each only through the stages it reached: a resumed one is
     * paused, stopped and destroyed, and one only created is just destroyed. The state is read
     * once, before any step.
     */
    @After
    fun closeScreens() = screens.reversed().forEach {
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * setup() runs the activity up to resumed, and the idle lets requests it fires on start finish
     * before the activity is returned.
     */
    protected fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().also { screens.add(it); Backend.idle() }.get()

    /** The screen [from] started last: it must be [type]. */
    protected fun <T : AppCompatActivity> next(from: Activity, type: Class<T>): T {
        // Robolectric hands out each started intent once. With none left the intent is null, and
        // the component access fails the test.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent))
    }

    protected fun Activity.click(id: Int) {
        // The idle lets any request the click starts reach the backend, and its reply reach the
        // screen.
        findViewById<View>(id).performClick()
        Backend.idle()
    }

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Collects the text of every TextView in the tree, depth first in child order, so EditTexts
     * and buttons count too; other views add nothing.
     */
    protected fun View.texts(): List<String> = when (this) {
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    /**
     * Matches whole texts only: a view reading "Hello Ann" does not show "Ann".
     */
    protected fun Activity.shows(text: String) = window.decorView.texts().contains(text)

    /**
     * The latest dialog must be a MaterialDialog, or the cast throws.
     */
    protected fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
    }

    /** Signs [user] in through the app's own request, with the chat connected. */
    protected fun signIn(user: UserRecord) {
        isPrivacyAccepted = true
        // Signing out first keeps the wait below from passing on a session the same user already
        // had.
        UserService.logout()
        EmailLoginRequest(app, user.email, user.password, "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id && RongIMClient.getInstance().currentUserId == user.id }
    }
}
