package com.ixbeno.ui.me

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.UserRecord

/** The profile tests' way through the app: signed in, the main screen, the screens a tap opens. */
class ProfileScreens {

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Signs [user] in through the app's e-mail sign-in and opens the main screen (the me tab). */
    fun main(user: UserRecord): MainActivity {
        UserService.logout()
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id }
        return open(Robolectric.buildActivity(MainActivity::class.java)).also { Backend.idle() }
    }

    fun <T : Activity> open(controller: ActivityController<T>): T = controller.setup().also { opened.add(it) }.get()

    /** The screen [from] started last, opened: it must be [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return open(Robolectric.buildActivity(type, intent))
    }

    /** Taps entry [index] of the list dialog shown last. */
    fun pick(index: Int) {
        ((ShadowDialog.getLatestDialog() as MaterialDialog).getListAdapter() as PlainListDialogAdapter).itemClicked(index)
        Backend.idle()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Closes what was opened, so that no screen hears the next test's events. */
    fun close() = opened.forEach {
        val state = (it.get() as AppCompatActivity).lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }
}
