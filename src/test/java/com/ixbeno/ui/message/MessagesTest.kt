/*
 * Drives the messages tab and the screens it opens under Robolectric against a local backend,
 * checking both the app's views and the server's stored state. A class-level hook starts the
 * backend once. Each test starts signed out. Every screen opened through open is recorded so that
 * closeScreens can take it down afterwards. Another user's messages are put straight into the
 * server's message list and pulled by the IM client. What the signed-in user sends is looked for
 * in that same list. Asynchronous work is waited on with Backend.idle or idleUntil, and assertions
 * come only after those waits.
 */
package com.ixbeno.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.ixbeno.content.request.FollowUser
import com.ixbeno.network.request.purchase.SendSugarRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.ui.message.follow.FollowActivity
import com.ixbeno.ui.message.sugar.SugarActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.gson.JsonObject
import com.ixbeno.ViewIds
import com.ixbeno.content.request.CommentMoments
import com.ixbeno.content.request.LikeUser
import com.ixbeno.ui.message.moments.MomentsNewsActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.message.like.LikeActivity
import com.ixbeno.ui.message.visitor.VisitorListActivity
import com.ixbeno.ui.report.ReportActivity
import org.robolectric.shadows.ShadowDialog
import server.ImEndpoint
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.utils.AppInitializer
import com.sudy.cougar.R
import io.rong.imkit.RongExtension
import io.rong.imlib.RongIMClient
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import server.ChatMessage
import server.MomentRecord
import server.UserRecord

/** The messages tab: the chats, and the follows and sugars screens it opens. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    /**
     * Backend.start runs once, before any test in the class, so server state outlives each test;
     * every test makes its own users with Backend.newUser rather than counting on an empty store.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * Both are getters, so each access asks for the current application and the current server
     * state instead of keeping a value from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = Backend.server.state
    /**
     * Every controller opened through open, in opening order; closeScreens walks this list after
     * each test.
     */
    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()

    /**
     * Each test starts with no signed-in user, a reset initializer and the privacy agreement
     * already accepted.
     */
    @Before
    fun signedOut() {
        UserService.logout()
        AppInitializer.reset()
        isPrivacyAccepted = true
    }

    /**
     * Screens close newest first, each only as far as it still needs: a resumed one is paused, a
     * started one is stopped, and one not yet destroyed is destroyed. The state is read once
     * before any step. For example, a chat left paused by a test is STARTED, so it is stopped and
     * destroyed. One the test already destroyed is skipped.
     */
    @After
    fun closeScreens() = screens.reversed().forEach {
        val lifecycle = it.get().lifecycle.currentState
        if (lifecycle.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (lifecycle.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (lifecycle != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * setup drives the new activity through create, start and resume. The controller is then
     * recorded for closeScreens, and Backend.idle runs before it is returned.
     */
    private fun <T : AppCompatActivity> open(type: Class<T>, intent: Intent = Intent(app, type)) =
        Robolectric.buildActivity(type, intent).setup().also { screens.add(it); Backend.idle() }

    /**
     * Signs in through the e-mail login request, not the UI. It then waits until both the stored
     * user and the IM client report this user's id, so a test cannot go on while only one of the
     * two is ready.
     */
    private fun signIn(user: UserRecord) {
        EmailLoginRequest(app, user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id && RongIMClient.getInstance().currentUserId == user.id }
    }

    /** A premium, certified daddy: the app lets them chat with anyone. */
    private fun premium(user: UserRecord) = user.apply { set("is_vip", "1"); set("is_certified", "2") }

    /** [from] writes to [to] through the IM server, as their own app would. */
    private fun write(from: UserRecord, to: UserRecord, text: String) {
        // The message gets the current counter value as its id, and the post-increment moves the
        // counter on. The IM client is then told to pull at once, so the signed-in app has the
        // message before the test continues.
        state.messages.add(ChatMessage(state.nextMessageId++, from.id, to.id, "RC:TxtMsg",
            JsonObject().apply { addProperty("content", text) }, System.currentTimeMillis()))
        RongIMClient.getInstance().pullNow()
        Backend.idle()
    }

    /** The messages tab of the main screen, as the app opens it after sign-in. */
    private fun messagesTab(): Pair<ActivityController<MainActivity>, View> {
        // The tab fragment is found by a tag built from the same tab constant the intent asks for;
        // the !! fails the test right here if that fragment was never added.
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tab", MainActivity.MESSAGES))
        return main to main.get().supportFragmentManager.findFragmentByTag("tab${MainActivity.MESSAGES}")!!.requireView()
    }

    @Test
    fun theMessagesTabOpensFromTheIMWhileTheMomentsTabShows() {
        signIn(Backend.newUser(type = "d", name = "Ann"))
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tab", MainActivity.MOMENTS))
        // newIntent hands the messages request to the main screen that is already running, rather
        // than building a new one, so the tab switch has to come from this second intent.
        main.newIntent(Intent(app, MainActivity::class.java).putExtra("tab", MainActivity.MESSAGES))
        Backend.idle()
        assertTrue(main.get().supportFragmentManager.findFragmentByTag("tab${MainActivity.MESSAGES}")!!.isVisible)
    }

    /**
     * Depth-first search: children are checked in order, and a child that is not of the wanted
     * type has its own subtree searched before the next sibling. The first match wins, and null
     * means there is no such view anywhere below.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? = (0 until childCount).map { getChildAt(it) }.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else (it as? ViewGroup)?.find(type)
    }

    /**
     * A row's text is the adapter item's toString, so assertions compare whole strings: the name,
     * an optional unread count in parentheses, a line break, then the last message.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    /**
     * The intent is checked by resolving it through the package manager, not by reading its
     * component as next does, so it need not name ConversationActivity explicitly.
     */
    private fun chatOf(from: Activity): ActivityController<ConversationActivity> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return open(ConversationActivity::class.java, intent)
    }

    /**
     * The chat's message list lives in the fragment hosted at R.id.conversation; the cast fails if
     * another fragment type sits there.
     */
    private fun chatFragment(chat: ConversationActivity) = chat.supportFragmentManager.findFragmentById(R.id.conversation) as ConversationFragmentEx

    /**
     * Builds row index afresh from the adapter, with no recycled view and the fragment's root as
     * parent, so the row reflects the adapter's data even if the list never laid it out.
     */
    private fun row(chat: ConversationActivity, index: Int): View =
        chatFragment(chat).let { it.messageAdapter.getView(index, null, it.requireView() as ViewGroup) }

    /** Whether the chat's row [index] is masked. */
    private fun masked(chat: ConversationActivity, index: Int) = row(chat, index).findViewById<View>(R.id.rc_masking).visibility == View.VISIBLE

    /**
     * Types into the IM input bar found anywhere in the window, presses send and waits. It does
     * not check that the message went out, which lets a test assert that sending was refused.
     */
    private fun send(chat: ConversationActivity, text: String) {
        val input = (chat.window.decorView as ViewGroup).find(RongExtension::class.java)!!
        input.inputEditText.setText(text)
        input.sendToggle.performClick()
        Backend.idle()
    }

    /** The chat with the first conversation of the messages tab. */
    private fun openFirstChat(): ActivityController<ConversationActivity> {
        val (main, tab) = messagesTab()
        val list = (tab as ViewGroup).find(ListView::class.java)!!
        // The list fills asynchronously, so this waits for at least one row before clicking
        // position 0.
        Backend.idleUntil { list.adapter.count > 0 }
        list.performItemClick(list, 0, 0)
        // The extra idle after opening lets the chat load its messages before callers read its
        // rows.
        return chatOf(main.get()).also { Backend.idle() }
    }

    /**
     * Every item is cast to a text message, so a chat holding any other message type fails here.
     */
    private fun chatTexts(chat: ConversationActivity) =
        (chat.supportFragmentManager.findFragmentById(R.id.conversation) as ConversationFragmentEx).messageAdapter.let { adapter ->
            (0 until adapter.count).map { (adapter.getItem(it).message.content as TextMessage).content }
        }

    @Test
    fun theConversationListShowsAChatWhichOpensAndCarriesTextsBothWays() {
        val ann = premium(Backend.newUser(type = "d", name = "Ann"))
        val bea = Backend.newUser(type = "b", name = "Bea")
        state.superLikes.add(bea.id to ann.id)
        signIn(ann)
        write(bea, ann, "Hi Ann")
        val (main, tab) = messagesTab()
        val list = (tab as ViewGroup).find(ListView::class.java)!!
        // One message from Bea, so her row shows an unread count of 1.
        Backend.idleUntil { rows(list) == listOf("Bea (1)\nHi Ann") }

        list.performItemClick(list, 0, 0)
        val chat = chatOf(main.get())
        assertEquals("Bea", chat.get().findViewById<TextView>(R.id.name).text.toString())
        assertEquals(listOf("Hi Ann"), chatTexts(chat.get()))
        assertFalse(masked(chat.get(), 0))
        // Bea super liked Ann: her messages show it.
        assertEquals(View.VISIBLE, row(chat.get(), 0).findViewById<View>(ViewIds.superLikeIcon).visibility)
        // Once the chat is open, Bea's message counts as read and the conversation row loses its
        // count.
        Backend.idleUntil { rows(list) == listOf("Bea\nHi Ann") }

        val input = (chat.get().window.decorView as ViewGroup).find(RongExtension::class.java)!!
        input.inputEditText.setText("Hello Bea")
        input.sendToggle.performClick()
        // Success is read from the server's store: a message from Ann to Bea carrying exactly this
        // text.
        Backend.idleUntil { state.messages.any { it.senderId == ann.id && it.targetId == bea.id && it.content.get("content").asString == "Hello Bea" } }
        write(bea, ann, "How are you?")
        // Arrival order: Bea's first message, Ann's reply, then Bea's second.
        assertEquals(listOf("Hi Ann", "Hello Bea", "How are you?"), chatTexts(chat.get()))

        // Signed in again, the chat is still there and only what came after the chat closed is unread.
        chat.pause()
        write(bea, ann, "Still there?")
        UserService.logout()
        signIn(ann)
        // A new messages tab after the new sign-in. Four messages exist by now, yet the count must
        // be 1, because only the one written while the chat was paused stays unread.
        val again = (messagesTab().second as ViewGroup).find(ListView::class.java)!!
        Backend.idleUntil { rows(again) == listOf("Bea (1)\nStill there?") }
    }

    /**
     * Unlike chatOf, this requires the intent to name the target class explicitly; the !! fails on
     * an intent with no component.
     */
    private fun <T : AppCompatActivity> next(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    private fun text(tab: View, id: Int) = tab.findViewById<TextView>(id).text.toString()

    /** The user names a list page of [activity] shows. */
    private fun names(page: Fragment) = names(page.requireView())

    /**
     * Only rows currently attached to the recycler view are read, and rows without a username view
     * are skipped, so headers and rows not laid out are absent from the result.
     */
    private fun names(screen: View) = screen.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.username)?.text?.toString() }
    }

    /**
     * The pages come in the fragment manager's order; tests destructure the first two, so that
     * order decides which page is which.
     */
    private fun pages(activity: AppCompatActivity) = activity.supportFragmentManager.fragments.filterIsInstance<BaseListFragment<*>>()

    @Test
    fun followersAndFollowedUsersShowOnTheFollowScreenAndTheNewFollowersCountClears() {
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        signIn(bea)
        // Bea follows Ann while signed in as Bea; after the switch, Ann follows back, so Bea is
        // both a follower and a followed user.
        FollowUser(ann.id, "1").request().subscribe()
        Backend.idle()
        UserService.logout()
        signIn(ann)
        FollowUser(bea.id, "1").request().subscribe()
        val (main, tab) = messagesTab()
        // No idle after Ann's own follow request; this wait covers it and the tab's load. One new
        // follower, Bea.
        Backend.idleUntil { text(tab, R.id.follows) == "Followers (1)" }

        tab.findViewById<View>(R.id.follows).performClick()
        val follow = next(main.get(), FollowActivity::class.java)
        Backend.idle()
        val (followers, following) = pages(follow.get())
        assertEquals(listOf("Bea"), names(followers))
        // The followers page header repeats the count of one through the app's string resource.
        assertEquals(app.getString(R.string.number_followed_you, "1"), followers.requireView().findViewById<TextView>(R.id.unreadNum).text.toString())
        assertEquals(listOf("Bea"), names(following))

        // The follow screen goes to the background and the main screen resumes; the label must
        // then lose its count.
        follow.pause().stop()
        main.pause().resume()
        Backend.idleUntil { text(tab, R.id.follows) == "Followers" }
    }

    @Test
    fun aSentSugarShowsOnBothSidesAndReadingItClearsTheUnreadCount() {
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        signIn(ann)
        // Ann sends one sugar to Bea, and her balance is read straight after.
        SendSugarRequest(bea.id, "1").request().subscribe()
        Backend.idle()
        val coins = ann.coins
        assertEquals(49 - 10, coins)
        UserService.logout()
        signIn(bea)
        val (main, tab) = messagesTab()
        Backend.idleUntil { text(tab, R.id.sugars) == "Sugars (1)" }

        tab.findViewById<View>(R.id.sugars).performClick()
        val sugars = next(main.get(), SugarActivity::class.java)
        Backend.idle()
        // The first page holds sugars Bea sent, which are none, and the second those she received.
        val (sent, received) = pages(sugars.get())
        assertEquals(emptyList<String>(), names(sent))
        assertEquals(listOf("Ann"), names(received))
        // After the second tab is selected, the server's record of that one sugar to Bea must be
        // read.
        sugars.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        Backend.idle()
        assertTrue(state.sentSugars.single { it.to == bea.id }.read)

        // Back on the main screen, the sugars label must drop its count.
        sugars.pause().stop()
        main.pause().resume()
        Backend.idleUntil { text(tab, R.id.sugars) == "Sugars" }
    }

    @Test
    fun withoutPremiumReceivedMessagesAreMaskedAndOnlyAMutualLikeLetsOneWrite() {
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        signIn(ann)
        write(bea, ann, "Hi Ann")
        // Ann is not premium in this test, so Bea's message row is masked.
        val chat = openFirstChat()
        assertTrue(masked(chat.get(), 0))
        send(chat.get(), "Hello Bea")
        assertEquals(listOf("Hi Ann"), chatTexts(chat.get()))
        // Checked on the server too: nothing from Ann reached the store.
        assertTrue(state.messages.none { it.senderId == ann.id })

        // Once both liked each other, the chat's fresh look at Bea's profile lets Ann write.
        state.likes.addAll(listOf(ann.id to bea.id, bea.id to ann.id))
        // Taken all the way to destroyed here, so closeScreens skips it.
        chat.pause().stop().destroy()
        val again = openFirstChat()
        send(again.get(), "Hello Bea")
        Backend.idleUntil { state.messages.any { it.senderId == ann.id && it.targetId == bea.id } }
        // Sending now works, yet Bea's row stays masked: the mutual like unlocks writing, not
        // reading.
        assertTrue(masked(again.get(), 0))
    }

    @Test
    fun aProfileVisitALikeAndACommentShowOnTheVisitorsLikesAndMomentsNewsScreens() {
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        // The id takes System.nanoTime, so it differs from moments that earlier tests left on the
        // shared server.
        val moment = MomentRecord("m${System.nanoTime()}", ann.id, "My day", emptyList(), "", Backend.server.state.postTime())
        Backend.server.state.moments.add(moment)
        signIn(bea)
        // Bea opens Ann's profile; this is the visit the visitors screen should list.
        open(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java).putExtra("data", ann.id))
        LikeUser(ann.id, "1").request().subscribe()
        CommentMoments(moment.id, "Nice day", ann.id).request().subscribe()
        Backend.idle()
        UserService.logout()
        signIn(ann)
        val (main, tab) = messagesTab()

        tab.findViewById<View>(R.id.visitors).performClick()
        // Each entry of the tab starts its own screen, and the names are read from the recycler
        // view inside that screen's window.
        assertEquals(listOf("Bea"), names(next(main.get(), VisitorListActivity::class.java).get().window.decorView))
        tab.findViewById<View>(R.id.likes).performClick()
        assertEquals(listOf("Bea"), names(next(main.get(), LikeActivity::class.java).get().window.decorView))
        tab.findViewById<View>(R.id.momentsNews).performClick()
        // The first row of the moments news screen: who commented, and the comment itself.
        val news = next(main.get(), MomentsNewsActivity::class.java).get().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertEquals(listOf("Bea", "Nice day"), listOf(R.id.name, R.id.content).map { news.findViewById<TextView>(it).text.toString() })
    }

    /** Picks entry [index] of the profile's more menu. */
    private fun more(profile: UserProfileActivity, index: Int) {
        // The edit button opens the more menu, which must be the latest dialog; its list item at
        // index is clicked, followed by a wait.
        profile.findViewById<View>(ViewIds.editBtn).performClick()
        ((ShadowDialog.getLatestDialog() as MaterialDialog).getListAdapter() as PlainListDialogAdapter).itemClicked(index)
        Backend.idle()
    }

    @Test
    fun fromAChatTheOtherUsersProfileReportsOrBlocksThemAndTheirMessagesStop() {
        val ann = premium(Backend.newUser(type = "d", name = "Ann"))
        val bea = Backend.newUser(type = "b", name = "Bea")
        signIn(ann)
        write(bea, ann, "Hi Ann")
        val chat = openFirstChat()
        // The avatar in the chat header opens Bea's profile.
        chat.get().findViewById<View>(R.id.avatar).performClick()
        val profile = next(chat.get(), UserProfileActivity::class.java)
        Backend.idle()

        // Entry 1 must start the report screen, with Bea's id as its data1 extra.
        more(profile.get(), 1)
        val report = shadowOf(profile.get()).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(bea.id, report.getStringExtra("data1"))

        // Entry 0 asks for confirmation, and the positive button confirms the block.
        more(profile.get(), 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
        assertTrue(bea.id in ann.blocked)
        // A send request built the way Bea's own client would build it, with her IM token. It goes
        // straight to the IM endpoint, not through the app, and the answer must carry code 405 now
        // that Ann has blocked Bea.
        val send = JsonObject().apply {
            addProperty("action", "send"); addProperty("token", bea.imToken); addProperty("target_id", ann.id)
            addProperty("type", "RC:TxtMsg"); add("content", JsonObject())
        }
        assertEquals("405", ImEndpoint.answer(state, send).get("code").asString)
    }
}
