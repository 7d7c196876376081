/*
 * Tests the tap-it tab against the in-process backend: swiping cards to pass or like, the match
 * screen, a failed load and the wait for the next round, the daily limit, super likes and buying
 * them, the age filter and the popularity screen. It keeps its own screen list and sign-in rather
 * than a shared base. Screens open visible and focused, so the deck has a size to swipe across,
 * and open() returns controllers rather than activities. Before each test every active server user
 * is deactivated, so only the users the test creates appear as cards. Afterwards those earlier
 * users are switched back on.
 */
package com.ixbeno.ui.tapit

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.view.ViewGroup
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.content.request.BuySuperLike
import com.ixbeno.content.request.SuperLikeSomeone
import com.ixbeno.content.response.SuperLikeCount
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.ui.feature.FeatureActivity
import com.ixbeno.ui.popularity.PopularityActivity
import com.ixbeno.ui.superlike.SendSuperLikeActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.items.tapit.match.MatchActivity
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.vip.VipActivity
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
import server.MomentRecord
import server.UserRecord
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration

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

    /** The users of earlier tests, kept out of this test's cards. */
    private val earlier = mutableListOf<UserRecord>()

    /**
     * JUnit makes a new instance for each test, so [earlier] holds only the users active when this
     * test began. Users this test creates stay active until the next test's setup.
     */
    @Before
    fun signedOut() {
        UserService.logout()
        isPrivacyAccepted = true
        earlier.addAll(Backend.server.state.users.values.filter { !it.deactivated })
        earlier.forEach { it.deactivated = true }
    }

    @After
    fun closeScreens() {
        // Each screen is taken down only through the stages it reached, judged from the state read
        // before the first step.
        screens.forEach {
            val state = it.get().lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
            if (state != Lifecycle.State.DESTROYED) it.destroy()
        }
        // Switches the earlier users back on; this test's own users are left active.
        earlier.forEach { it.deactivated = false }
    }

    /**
     * visible() and the window focus attach the views, so the deck has a width and height for
     * swipes. Callers use get() on the returned controller for the activity.
     */
    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().visible().windowFocusChanged(true).also { screens.add(it); Backend.idle() }

    /** The screen [from] started last, which must be [type]. */
    private fun <T : AppCompatActivity> next(from: AppCompatActivity, type: Class<T>): ActivityController<T> {
        // Each started intent is handed out once. With none, the intent is null and the component
        // access fails the test.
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
    private fun signIn(user: UserRecord) {
        // Unlike the shared harness, this sign-in neither signs out first nor waits for the chat
        // client. It relies on "secret12" being the backend's password for new users.
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id }
        // Loads the signed-in user's own profile and waits for it before the main screen opens.
        UserProfileRequest(user.id).requestList().subscribe()
        Backend.idle()
    }

    /** Opens the main screen as [user] (signed in first if need be), then its tap-it tab. */
    private fun tapit(user: UserRecord): Pair<MainActivity, RecyclerView> {
        // Signs in only when another user or no user is current, so a test that signed in already
        // keeps that session, as the daily-limit test does after editing preferences.
        if (UserService.getUser()?.user_id != user.id) signIn(user)
        val main = open(Robolectric.buildActivity(MainActivity::class.java)).get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == MainActivity.TAP_IT }.select()
        // The idle lets the tab's card request finish before the deck is returned.
        Backend.idle()
        // R.id.recyclerView resolves to the first match in the main screen's tree, taken here as
        // the deck.
        return main to main.findViewById(R.id.recyclerView)
    }

    private fun topCard(deck: RecyclerView): View {
        Backend.idle()
        // topView() is read only after the idle lets pending loads and layout land; !! fails the
        // test when the deck is empty.
        val top = (deck.layoutManager as com.torririx.base.cardlayoutmanager.CardLayoutManager).topView()
        return top!!
    }

    private fun name(card: View) = card.findViewById<android.widget.TextView>(ViewIds.username).text.toString()

    /** Drags the top card [dx] pixels sideways and lets go. */
    private fun swipe(deck: RecyclerView, dx: Float) {
        // All events share one down time, so the deck reads them as a single gesture that starts
        // at the centre, a third of the way down.
        val time = SystemClock.uptimeMillis()
        val x = deck.width / 2f
        val y = deck.height / 3f
        fun send(action: Int, at: Float) = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, at, y, 0).also {
            deck.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x)
        // Moving a quarter, then half, then all of [dx] gives the deck intermediate steps. With dx
        // at -0.6 of the width, x goes from 0.5w to 0.35w, 0.2w and -0.1w, past the left edge.
        send(MotionEvent.ACTION_MOVE, x + dx / 4)
        send(MotionEvent.ACTION_MOVE, x + dx / 2)
        send(MotionEvent.ACTION_MOVE, x + dx)
        send(MotionEvent.ACTION_UP, x + dx)
        // The idle lets the pass or like request that the swipe sends reach the backend.
        Backend.idle()
    }

    @Test
    fun aPassAndALikeGoToTheNextCardAndALikeBackIsAMatchWhoseButtonsOpenTheChatAndTheProfile() {
        val ann = user("d", "Ann")
        val bea = user("b", "Bea").apply {
            // Two photos of the normal album, where the editor keeps them (the first is the avatar), and a secret one.
            detail.add("image_urls", JsonArray().apply {
                // Types "0", "0" and "1" give two normal-album photos and one secret one, so the
                // counter below reads 1/2 without the secret photo.
                listOf("0", "0", "1").forEachIndexed { i, type ->
                    add(JsonObject().apply { addProperty("image_id", "$i"); addProperty("image_url", Backend.server.fileUrl("bea$i.png")); addProperty("image_type", type) })
                }
            })
            set("avatar", Backend.server.fileUrl("bea0.png"))
        }
        val cat = user("b", "Cat")
        // Cat has already liked Ann, so Ann's like back makes a match.
        Backend.server.state.likes.add(cat.id to ann.id)
        val (main, deck) = tapit(ann)

        assertEquals("Bea", name(topCard(deck)))
        assertEquals("1/2", topCard(deck).findViewById<TextView>(ViewIds.imagesCount).text.toString())
        // A left swipe of 0.6 of the width records a pass.
        swipe(deck, -deck.width * 0.6f)
        assertTrue((ann.id to bea.id) in Backend.server.state.passes)
        assertEquals("Cat", name(topCard(deck)))
        swipe(deck, deck.width * 0.6f)
        assertTrue((ann.id to cat.id) in Backend.server.state.likes)

        // The match screen is started from the main screen once the like is recorded.
        val match = next(main, MatchActivity::class.java).get()
        match.findViewById<View>(ViewIds.message).performClick()
        val chat = shadowOf(match).nextStartedActivity
        // The chat is opened by a data URI whose targetId query is Cat's id.
        assertEquals(cat.id, chat.data!!.getQueryParameter("targetId"))
        match.findViewById<View>(ViewIds.leftAvatar).performClick()
        val profile = shadowOf(match).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(cat.id, profile.getStringExtra("data"))
    }

    private fun shown(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Reads back, through Robolectric's shadow, which drawable resource the image view was given.
     */
    private fun image(main: MainActivity, id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun aFailedLoadOffersARetryAndTheLastCardOfARoundWaitsForTheNextRoundWithAProfileHint() {
        val ann = user("d", "Ann")
        // Ann signs in while the backend is reachable, so only the tab's card request goes to the
        // failing address.
        signIn(ann)
        val api = System.getProperty("api_url")
        System.setProperty("api_url", "http://127.0.0.1:9/public/api/app")
        // The finally puts the address back even if opening the tab throws.
        val (main, deck) = try {
            tapit(ann)
        } finally {
            System.setProperty("api_url", api)
        }
        assertTrue(shown(main, R.id.retryLayout))
        assertEquals(main.getString(R.string.retry_or_check_back_in_a_few), text(main, R.id.retryText))

        // Retried with the server back, the cards come: Bea joined meanwhile.
        user("b", "Bea")
        // Bea was added after the failed load, so only the retry can bring her card.
        main.findViewById<View>(R.id.retry).performClick()
        Backend.idle()
        assertEquals("Bea", name(topCard(deck)))

        swipe(deck, deck.width * 0.6f)
        // Ann's profile is not complete: the wait for the next round shows the hint to complete it.
        assertTrue(shown(main, R.id.nextRound))
        assertEquals(main.resources.getStringArray(R.array.tapit_tomorrow_text_arr)[0], text(main, R.id.tomorrow_tapit_text))
        assertEquals(R.mipmap.ic_tapit_profile, image(main, R.id.tomorrow_tapit_image))
        // Only the leading hours and minutes of the countdown are compared; the rest is left
        // unchecked.
        assertTrue(text(main, R.id.item_tapit_next_round_time).startsWith("00 : 00 : "))
    }

    @Test
    fun withTheDaysRoundsUsedUpANonPremiumUserIsOfferedPremiumUntilMidnight() {
        val ann = user("d", "Ann")
        user("b", "Bea")
        signIn(ann)
        // Marks the rounds as spent today in the signed-in user's preferences. tapit() then keeps
        // this session, so the values are still in place when the tab opens.
        UserService.getPrefs()!!.edit2().putInt("tapitRound", 100).putLong("tapitDate", System.currentTimeMillis()).commit()
        val (main, _) = tapit(ann)

        assertTrue(shown(main, R.id.nextRound))
        assertEquals(main.getString(R.string.come_back_tomorrow), text(main, R.id.item_tapit_card_next_round))
        assertTrue(shown(main, R.id.upgrade_premium_layout))
        main.findViewById<View>(R.id.item_tapit_upgrade).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // No card list request carried Ann's token, so the tab shows the limit without asking the
        // server for cards.
        assertTrue(Backend.server.received.none { it.get("api_name").asString == "get_tap_it" && it.get("token").asString == ann.token })
    }

    @Test
    fun aSuperLikeFromACardIsSentWithATemplateAndWithNoneLeftTheBuySheetBuysNothingWithoutCoins() {
        // No coins and one super like: enough for one send, and nothing to buy more with.
        val ann = user("d", "Ann").apply { coins = 0; state.addProperty("super_like_count", "1") }
        val bea = user("b", "Bea")
        val cat = user("b", "Cat")
        val (main, deck) = tapit(ann)

        topCard(deck).findViewById<View>(ViewIds.superLike).performClick()
        val send = next(main, SendSuperLikeActivity::class.java).get()
        assertEquals(main.getString(R.string.tell_him_how_you_feel), send.findViewById<TextView>(ViewIds.tellHim).text.toString())
        val templates = send.findViewById<ViewGroup>(ViewIds.recyclerView)
        // The template list has exactly three rows, and tapping the first one fills in the
        // message.
        assertEquals(3, templates.childCount)
        templates.getChildAt(0).performClick()
        assertEquals("You caught my eye", send.findViewById<EditText>(ViewIds.content).text.toString())
        send.findViewById<View>(ViewIds.send).performClick()
        Backend.idle()
        assertTrue((ann.id to bea.id) in Backend.server.state.superLikes)
        // The count drops to 0 both on the server and in the app's own copy.
        assertEquals("0", ann.state.get("super_like_count").asString)
        assertEquals("0", UserService.getSuperLikeCount())
        // After its animation the screen closes, and the deck goes on to the next card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(send.isFinishing)
        assertEquals("Cat", name(topCard(deck)))

        // The second super like, with none left, opens the buy sheet instead of sending.
        topCard(deck).findViewById<View>(ViewIds.superLike).performClick()
        val again = next(main, SendSuperLikeActivity::class.java).get()
        again.findViewById<EditText>(ViewIds.content).setText("Hi")
        again.findViewById<View>(ViewIds.send).performClick()
        Backend.idle()
        val sheet = (ShadowDialog.getLatestDialog() as MaterialDialog).view
        // Three packs, each with what it saves against single super likes.
        assertEquals(listOf("", "Save 20%", "Save 30%"), listOf(ViewIds.price1, ViewIds.price2, ViewIds.price3)
            .map { sheet.findViewById<View>(it).findViewById<TextView>(ViewIds.save).takeIf { save -> save.visibility == View.VISIBLE }?.text?.toString().orEmpty() })
        // Picks the first pack, whose save label is hidden.
        sheet.findViewById<View>(ViewIds.price1).performClick()
        sheet.findViewById<View>(ViewIds.buy).performClick()
        Backend.idle()
        // Without coins the pack is bought through the coin store, which finds no store here.
        assertEquals(CoinActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // Nothing was bought or sent: the count is still 0, and Cat has no super like from Ann.
        assertEquals("0", ann.state.get("super_like_count").asString)
        assertTrue((ann.id to cat.id) !in Backend.server.state.superLikes)
    }

    @Test
    fun superLikesAreBoughtWithCoinsAndNoneLeftOrNoCoinsAreRefused() {
        val ann = user("d", "Ann").apply { coins = 30 }
        val bea = user("b", "Bea")
        signIn(ann)
        val refused = mutableListOf<String>()
        // All three requests are subscribed before a single idle, and their error callbacks count
        // the two refusals.
        SuperLikeSomeone(bea.id, "Hi").request().subscribe({}, { refused.add(it.message ?: "") })
        BuySuperLike("2").request().subscribe({}, { refused.add(it.message ?: "") })
        var bought: SuperLikeCount? = null
        BuySuperLike("1").request().subscribe { bought = it }
        Backend.idle()
        assertEquals(2, refused.size)
        assertEquals("1", bought!!.super_like_count)
        // Pack "1" took 20 of Ann's 30 coins, leaving 10 both in the reply and on the server.
        assertEquals("10", bought!!.coins_count)
        assertEquals(10, ann.coins)
    }

    @Test
    fun theFilterIsSavedSentWithTheNextListAndTheCardsFollowIt() {
        val ann = user("d", "Ann")
        // Bea at 25 is shown first; after the filter, only Cat at 45 lies within 40 to 50.
        user("b", "Bea", age = 25)
        user("b", "Cat", age = 45)
        val (main, deck) = tapit(ann)
        assertEquals("Bea", name(topCard(deck)))

        val filter = open(Robolectric.buildActivity(TapitFilterActivity::class.java)).get()
        // The sliders' callbacks: ages 40 to 50.
        filter.onMinAgeChanged(22)
        filter.onMaxAgeChanged(32)
        Backend.idle()
        assertEquals("40", filter.findViewById<TextView>(ViewIds.minAge).text.toString())
        // The menu's submit item saves the filter and closes the screen.
        shadowOf(filter).clickMenuItem(R.id.menu_ac_edit_info_photo_submit)
        assertTrue(filter.isFinishing)
        // Moving the main looper half a second ahead lets the reload that follows the close reach
        // the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val sent = Backend.server.received.last { it.get("api_name").asString == "get_tap_it" }
        assertEquals("40", sent.get("min_age").asString)
        assertEquals("50", sent.get("max_age").asString)
        assertEquals("Cat", name(topCard(deck)))
        // Bea, at 25, is out of range, which leaves one card.
        assertEquals(1, deck.adapter!!.itemCount)
        // The filter is kept: the screen opens on it again.
        val reopened = open(Robolectric.buildActivity(TapitFilterActivity::class.java)).get()
        assertEquals("50", reopened.findViewById<TextView>(ViewIds.maxAge).text.toString())
    }

    @Test
    fun thePopularityScreenOpensFromTheTapitAndMeTabsAndItsRowsActionsOpenTheirScreens() {
        // Premium, 12 of the editor's 20 fields filled, a moment posted.
        val ann = user("d", "Ann").apply {
            set("is_vip", "1")
            listOf("occupation", "country", "relationship", "height", "body_type", "eye_color", "hair_color", "ethnicity", "smoking").forEach { set(it, "1") }
        }
        // The moment is put straight into the server state, with the server's own post time.
        Backend.server.state.moments.add(MomentRecord("m${System.nanoTime()}", ann.id, "My day", emptyList(), "", Backend.server.state.postTime()))
        val (main, _) = tapit(ann)
        main.findViewById<View>(R.id.popularity).performClick()
        val popularity = next(main, PopularityActivity::class.java).get()
        // The score and its level follow from the premium flag, the filled fields and the moment
        // set up above.
        assertEquals("60/100", popularity.findViewById<TextView>(ViewIds.score).text.toString())
        assertEquals(popularity.getString(R.string.medium), popularity.findViewById<TextView>(ViewIds.level).text.toString())

        val rows = popularity.findViewById<RecyclerView>(R.id.recyclerView)
        // Tall enough for every row; the list's end, in view, asks for the next page, which adds none.
        fun layout() {
            // Measuring the list 5000 pixels tall gives every row room, since a row that is not
            // attached has no view holder for the checks below.
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, rows.width, 5000)
        }
        // The first layout brings the list's end into view and asks for the next page. The idle
        // lets that request finish, and the second layout binds what came back.
        layout()
        Backend.idle()
        layout()
        assertEquals(7, rows.adapter!!.itemCount)
        fun action(index: Int) = rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<TextView>(ViewIds.action)
        // Premium and the moment are done already, the profile not; "get featured" opens the feature screen.
        assertEquals(listOf(false, true, true, false, true, true), (0..5).map { action(it).isEnabled })
        // The first row, premium, reads done.
        assertEquals(popularity.getString(R.string.done), action(0).text.toString())
        action(4).performClick()
        assertEquals(FeatureActivity::class.java.name, shadowOf(popularity).nextStartedActivity.component!!.className)

        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == MainActivity.ME }.select()
        Backend.idle()
        // On the me tab the same screen is reached through the view found by ViewIds.popularity,
        // not R.id.popularity.
        main.findViewById<View>(ViewIds.popularity).performClick()
        assertEquals(PopularityActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

