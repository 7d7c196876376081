package com.ixbeno.ui.tapit

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.items.tapit.match.MatchActivity
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.sudy.cougar.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.UserRecord

/** The tap-it tab: its cards, likes and passes, the match, the end of the day, super likes, the filter. */
@RunWith(RobolectricTestRunner::class)
class TapitTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()

    @Before
    fun signedOut() {
        UserService.logout()
        isPrivacyAccepted = true
    }

    @After
    fun closeScreens() = screens.forEach {
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().visible().windowFocusChanged(true).also { screens.add(it); Backend.idle() }

    /** The screen [from] started last, which must be [type]. */
    private fun <T : AppCompatActivity> next(from: AppCompatActivity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent))
    }

    /** A user of type [type] the tests see cards of: born [age] years ago. */
    private fun user(type: String, name: String, age: Int = 30): UserRecord = Backend.newUser(type = type, name = name).apply {
        set("birthday_timestamp", (System.currentTimeMillis() / 1000 - age * 365L * 86400 - 40 * 86400).toString())
        set("is_certified", "2")
        set("net_assets", "100k")
        detail.addProperty("looking_for", "Friends")
    }

    /** Signs [user] in through the app's request, then opens the main screen on the tap-it tab. */
    private fun tapit(user: UserRecord): Pair<MainActivity, RecyclerView> {
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id }
        val main = open(Robolectric.buildActivity(MainActivity::class.java)).get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == MainActivity.TAP_IT }.select()
        Backend.idle()
        return main to main.findViewById(R.id.recyclerView)
    }

    private fun topCard(deck: RecyclerView): View {
        Backend.idle()
        val top = (deck.layoutManager as com.torririx.base.cardlayoutmanager.CardLayoutManager).topView()
        return top!!
    }

    private fun name(card: View) = card.findViewById<android.widget.TextView>(ViewIds.username).text.toString()

    /** Drags the top card [dx] pixels sideways and lets go. */
    private fun swipe(deck: RecyclerView, dx: Float) {
        val time = SystemClock.uptimeMillis()
        val x = deck.width / 2f
        val y = deck.height / 3f
        fun send(action: Int, at: Float) = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, at, y, 0).also {
            deck.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x)
        send(MotionEvent.ACTION_MOVE, x + dx / 4)
        send(MotionEvent.ACTION_MOVE, x + dx / 2)
        send(MotionEvent.ACTION_MOVE, x + dx)
        send(MotionEvent.ACTION_UP, x + dx)
        Backend.idle()
    }

    @Test
    fun aPassAndALikeGoToTheNextCardAndALikeBackIsAMatchWhoseButtonsOpenTheChatAndTheProfile() {
        val ann = user("d", "Ann")
        val bea = user("b", "Bea")
        val cat = user("b", "Cat")
        Backend.server.state.likes.add(cat.id to ann.id)
        val (main, deck) = tapit(ann)

        assertEquals("Bea", name(topCard(deck)))
        swipe(deck, -deck.width * 0.6f)
        assertTrue((ann.id to bea.id) in Backend.server.state.passes)
        assertEquals("Cat", name(topCard(deck)))
        swipe(deck, deck.width * 0.6f)
        assertTrue((ann.id to cat.id) in Backend.server.state.likes)

        val match = next(main, MatchActivity::class.java).get()
        match.findViewById<View>(ViewIds.message).performClick()
        val chat = shadowOf(match).nextStartedActivity
        assertEquals(cat.id, chat.data!!.getQueryParameter("targetId"))
        match.findViewById<View>(ViewIds.leftAvatar).performClick()
        val profile = shadowOf(match).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(cat.id, profile.getStringExtra("data"))
    }
}
