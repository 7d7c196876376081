/*
 * Robolectric tests that drive the find tab of MainActivity against a backend started once for the
 * class and shared by all its tests. Each test creates users on the backend, signs in through the
 * app's email login, opens the main screen on the find tab, and reads the fragments and recycler
 * models behind the pager's pages. After every action the test calls Backend.idle or idleUntil, so
 * requests and posted UI work finish before anything is asserted. Because the server is shared,
 * tests filter results to their own users or count requests relative to a starting count. Every
 * activity a test builds goes into screens, so teardown can wind it down.
 */
package com.ixbeno.ui.find

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixbeno.companion.item.ItemCompanionModel
import com.ixbeno.items.address.ItemAddressViewModel
import com.ixbeno.items.find.ItemAdViewModel
import com.ixbeno.items.find.ItemHotUserModel
import com.ixbeno.items.find.push.ItemUserPushViewModel
import com.ixbeno.network.request.purchase.SendSugarRequest
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.ui.recommend.RecommendActivity
import com.ixbeno.items.find.ItemUserInfoModel
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.AppInitializer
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

/** The find tab: its pages list the server's users, page by page; rows open profiles. */
@RunWith(RobolectricTestRunner::class)
class FindTest {

    /**
     * Runs once before any test of the class. All tests then talk to the same server, so its users
     * and its received requests accumulate from one test to the next.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * Holds the controllers of all activities built in a test. JUnit 4 makes a new instance for
     * each test, so the list starts empty every time.
     */
    private val screens = mutableListOf<ActivityController<out androidx.appcompat.app.AppCompatActivity>>()

    /** A unique place, so a test's users can be told apart from the other tests'. */
    private val city = "City${System.nanoTime()}"

    /**
     * Runs before each test. It drops any session a previous test left, resets the app initializer
     * and marks privacy as accepted, so each test starts signed out from the same state.
     */
    @Before
    fun signedOut() {
        UserService.logout()
        AppInitializer.reset()
        isPrivacyAccepted = true
    }

    @After
    fun closeScreens() = screens.forEach {
        // The state is read once, before any call, so each check below compares against the
        // starting state. A resumed screen is paused, stopped and destroyed. A screen that was
        // only started is stopped and destroyed. A screen that is already destroyed is left alone.
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * Creates a backend user of the given type and gives it this test's city.
     */
    private fun user(type: String, name: String): UserRecord = Backend.newUser(type, name).apply { set("city", city) }

    private fun signIn(user: UserRecord) {
        // The request is subscribed without handlers, so its outcome is seen only through
        // UserService. The backend is pumped until the signed-in user's email matches.
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.email == user.email }
    }

    /** The find tab, as the main screen opens on it. */
    private fun findTab(): FindFragment {
        // The "tab" extra makes MainActivity open on the find tab. setup() takes the activity
        // through create, start and resume, and idle lets the first list requests complete.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("tab", MainActivity.FIND)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens.add(it) }
        Backend.idle()
        // The tab fragment is looked up by the tag "tab" followed by the tab constant. The cast
        // fails the test if that tab is not a FindFragment.
        return main.get().supportFragmentManager.findFragmentByTag("tab${MainActivity.FIND}") as FindFragment
    }

    private fun page(find: FindFragment, index: Int): Fragment {
        val pager = find.requireView().findViewById<ViewPager>(ViewIds.viewPager)
        // Selecting the page makes it load. Idling lets its requests answer before the adapter
        // returns that page's fragment.
        pager.currentItem = index
        Backend.idle()
        return (pager.adapter as FindPagerAdapter).getItem(index)
    }

    /** The rows' users, as the list holds them now. */
    private fun userIds(page: BaseListFragment<*>) = page.recyclerViewModel.currentModel().items.mapNotNull {
        // Each row's current model is mapped to a user id according to the model's class. Rows of
        // any other kind give null and are dropped, so the result counts only user rows.
        when (val model = it.currentModel()) {
            is ItemHotUserModel -> model.userId
            is ItemUserInfoModel -> model.id
            is ItemCompanionModel -> model.userId
            else -> null
        }
    }

    private fun recycler(page: Fragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** Scrolls the list to [position] (the end by default, as a user does to see more). */
    private fun scroll(page: Fragment, position: Int = recycler(page).adapter!!.itemCount - 1) {
        // The default position is read from the adapter when the call is made: with 12 rows, the
        // list scrolls to row 11.
        val list = recycler(page)
        list.scrollToPosition(position)
        // The list gets an explicit 1000 x 2000 measure and layout, so the scroll takes effect and
        // view holders exist for findViewHolderForAdapterPosition. Reaching the last row can start
        // the next page's request, and idle lets it complete.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        Backend.idle()
    }

    /**
     * Returns every request the shared server received whose api_name matches, including requests
     * from earlier tests. Callers therefore take the last one or compare counts.
     */
    private fun sent(apiName: String) = Backend.server.received.filter { it.get("api_name").asString == apiName }

    @Test
    fun theFindPagesListTheServersUsersASecondPageLoadsAndARowOpensTheProfile() {
        val me = user("d", "Dan")
        // Eleven users, one more than the ten user rows the first page is asserted to hold, so a
        // second page must exist. The first one is a companion, the second has logged in just now
        // (in epoch seconds), and the third has a voice file.
        val babies = (1..11).map { user("b", "Baby$it") }
        val companion = babies[0].apply { set("companion_status", "2") }
        babies[1].set("last_login_time", (System.currentTimeMillis() / 1000).toString())
        babies[2].detail.addProperty("voice_url", Backend.server.fileUrl("hello.m4a"))
        signIn(me)
        val find = findTab()
        val titles = find.requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        assertEquals(listOf("Hot", "Nearby", "Companions", "Recommended", "Online", "Ranking"),
            (0 until titles.tabCount).map { (titles.getTabAt(it)!!.customView as TextView).text.toString() })

        val hot = page(find, 0) as BaseListFragment<*>
        assertEquals(10, userIds(hot).size)
        scroll(hot)
        // Scrolling to the end must have requested page "2", and the rows must then include all
        // eleven users.
        assertEquals("2", sent("get_hot_user_list").last().get("page").asString)
        assertTrue(userIds(hot).size > 10)
        assertTrue(userIds(hot).containsAll(babies.map { it.id }))
        // Only the third user's row reports a voice count of 1. The filter to this test's users
        // ignores other tests' users on the shared server.
        assertEquals(listOf(babies[2].id), hot.recyclerViewModel.currentModel().items.mapNotNull { it.currentModel() as? ItemHotUserModel }
            .filter { it.voiceCount == 1 }.map { it.userId }.filter { id -> babies.any { it.id == id } })

        // The nearest (here: the same city) first; the companion page; everyone; the latest online first.
        assertTrue(babies.map { it.id }.containsAll(userIds(page(find, 1) as BaseListFragment<*>)))
        // Filtered to this test's users, the companion page holds only the user whose
        // companion_status was set.
        assertEquals(listOf(companion.id), userIds(page(find, 2) as BaseListFragment<*>).filter { id -> babies.any { it.id == id } })
        assertTrue(userIds(page(find, 3) as BaseListFragment<*>).containsAll(babies.takeLast(10).map { it.id }))
        // On the online page, the user whose last_login_time is now comes first.
        assertEquals(babies[1].id, userIds(page(find, 4) as BaseListFragment<*>).first())

        // The list goes back to the top, so the row at adapter position 1 is laid out and has a
        // view holder to click.
        scroll(hot, 0)
        val row = recycler(hot).findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        // Tapping a row starts an activity from the hosting activity, and the test reads that
        // intent. Its "data" extra must be a user id.
        val profile = shadowOf(find.requireActivity()).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(userIds(hot).first(), profile.getStringExtra("data"))
    }

    @Test
    fun theRankingsListTheRichestHottestAndWeeklyStars() {
        val hottest = user("b", "Hottest")
        val richest = user("d", "Richest")
        // The signed-in user is the one who pays for the sends below.
        signIn(richest)
        // Two roses of 10 coins: they count for the one who receives them and the one who pays.
        repeat(2) { SendSugarRequest(hottest.id, "1").request().subscribe() }
        val ranking = page(findTab(), 5)
        // The ranking page's child fragments are taken in order as popular, generous and weekly.
        // Destructuring needs at least three of them.
        val (popular, generous, weekly) = ranking.childFragmentManager.fragments
        fun firstRow(list: Fragment, vararg ids: Int): List<String> {
            // Reads the texts of the given views in the top row of a list after scrolling it to
            // the top.
            scroll(list, 0)
            val row = recycler(list).findViewHolderForAdapterPosition(0)!!.itemView
            return ids.map { row.findViewById<TextView>(it).text.toString() }
        }
        assertEquals(listOf("Hottest", "Sugars 2"), firstRow(popular, ViewIds.item_fm_hotter_name, ViewIds.item_fm_hotter_number))
        // Two sends of 10 coins add up to "coins 20" for the payer, while the receiver shows
        // "Sugars 2", one per send.
        assertEquals(listOf("Richest", "coins 20"), firstRow(generous, ViewIds.item_fm_hotter_name, ViewIds.item_fm_hotter_number))
        val stars = firstRow(weekly, ViewIds.item_fm_star_weekly_hottest_name, ViewIds.item_fm_star_weekly_richest_name, ViewIds.item_fm_star_weekly_date)
        assertEquals(listOf("Hottest", "Richest"), stars.take(2))
        // This week, Monday to Sunday, as "1st Mar - 7th Mar".
        assertTrue(stars[2], Regex("\\d+(st|nd|rd|th) \\w+ - \\d+(st|nd|rd|th) \\w+").matches(stars[2]))
    }

    /**
     * The birthday is set to now minus the given years minus one day, in UTC, as epoch seconds.
     * born(user, 25) therefore gives a user whose 25th birthday was yesterday, so their age is 25
     * whatever the time of day.
     */
    private fun born(user: UserRecord, years: Long) =
        user.set("birthday_timestamp", java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).minusYears(years).minusDays(1).toEpochSecond().toString())

    /** The screen [from] started last: it must be [type]. */
    private fun <T : androidx.appcompat.app.AppCompatActivity> next(from: android.app.Activity, type: Class<T>): T {
        // Reads the last intent the activity started and asserts its target class. It then builds
        // that activity from this very intent, so it receives the same extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()
    }

    @Test
    fun theFilterIsKeptSentWithTheNextRequestAndTheHotAndNearbyListsFollowIt() {
        val me = user("d", "Dan")
        // Only the young user matches both parts of the filter below: France and an age from 20 to
        // 30. The older user fails on age, and the Italian user fails on country.
        val young = user("b", "Young").apply { set("country", "France"); born(this, 25) }
        val older = user("b", "Older").apply { set("country", "France"); born(this, 40) }
        val elsewhere = user("b", "Elsewhere").apply { set("country", "Italy"); born(this, 25) }
        signIn(me)
        val find = findTab()
        val hot = page(find, 0) as BaseListFragment<*>
        assertTrue(userIds(hot).containsAll(listOf(young.id, older.id, elsewhere.id)))
        // Saved while the nearby page shows, which follows it too.
        val nearby = page(find, 1) as BaseListFragment<*>
        assertTrue(userIds(nearby).containsAll(listOf(young.id, older.id, elsewhere.id)))

        find.requireView().findViewById<View>(ViewIds.filter).performClick()
        val filter = next(find.requireActivity(), FindFilterActivity::class.java)
        // The age slider's thumbs moved to 20 and 30.
        filter.onMinAgeChanged(2)
        filter.onMaxAgeChanged(12)
        filter.findViewById<View>(ViewIds.locationLayout).performClick()
        val places = next(filter, ChooseAddressActivity::class.java)
        val countries = places.findViewById<RecyclerView>(ViewIds.countryRecyclerView)
        // France's position is found by the name in the country models. The list is then scrolled
        // there and idled, so that row has a view holder to click.
        val france = places.viewModel.countryViewModel.currentModel().items
            .indexOfFirst { (it as? ItemAddressViewModel)?.currentModel()?.name == "France" }
        countries.scrollToPosition(france)
        Backend.idle()
        countries.findViewHolderForAdapterPosition(france)!!.itemView.performClick()
        // Picking a country closes the address screen, and the filter screen keeps the ages set
        // before.
        assertTrue(places.isFinishing)
        assertEquals(listOf("20", "30"), listOf(ViewIds.minAge, ViewIds.maxAge).map { filter.findViewById<TextView>(it).text.toString() })
        shadowOf(filter).clickMenuItem(R.id.menu_ac_edit_info_photo_submit)
        assertTrue(filter.isFinishing)
        // Advances the main looper clock by 400 ms, so work posted with a delay up to that long
        // runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))

        // The filter goes with the next hot-list request as a JSON object whose values are
        // strings.
        val sentFilter = sent("get_hot_user_list").last().getAsJsonObject("filter")
        assertEquals(listOf("France", "20", "30"), listOf("country", "minAge", "maxAge").map { sentFilter.get(it).asString })
        assertTrue(young.id in userIds(hot))
        assertTrue(older.id !in userIds(hot) && elsewhere.id !in userIds(hot))
        assertTrue(young.id in userIds(nearby) && older.id !in userIds(nearby) && elsewhere.id !in userIds(nearby))

        // Opened again, the filter screen shows what was kept.
        find.requireView().findViewById<View>(ViewIds.filter).performClick()
        val again = next(find.requireActivity(), FindFilterActivity::class.java)
        assertEquals(listOf("20", "30"), listOf(ViewIds.minAge, ViewIds.maxAge).map { again.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun withNoAdToFillTheHotListShowsUsersAndNoAdRow() {
        val me = user("d", "Dan")
        user("b", "Baby")
        // Counts the ad requests the shared server has already received, so the check below sees
        // only the one the hot page makes.
        val asked = sent("get_ad_list").size
        signIn(me)
        val hot = page(findTab(), 0) as BaseListFragment<*>
        assertEquals(asked + 1, sent("get_ad_list").size)
        assertTrue(userIds(hot).isNotEmpty())
        assertTrue(hot.recyclerViewModel.currentModel().items.none { it is ItemAdViewModel })
    }

    @Test
    fun aPushCardOpensTheRecommendedUsersOfItsGroupInTheirTypeTab() {
        val me = user("d", "Dan")
        (1..6).map { user("b", "Baby$it") }
        signIn(me)
        val find = findTab()
        val hot = page(find, 0) as BaseListFragment<*>
        // Takes the first push card row. The test depends on the hot list having one.
        val card = hot.recyclerViewModel.currentModel().items.indexOfFirst { it is ItemUserPushViewModel }
        val push = (hot.recyclerViewModel.currentModel().items[card] as ItemUserPushViewModel).pushInfo()
        scroll(hot, card)
        recycler(hot).findViewHolderForAdapterPosition(card)!!.itemView.performClick()

        val recommend = next(find.requireActivity(), RecommendActivity::class.java)
        // Runs main-looper work delayed by up to 100 ms, which the page choice below may need.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val pager = recommend.findViewById<ViewPager>(ViewIds.viewPager)
        // The push type picks the tab by its place in this list: type "4" opens tab 1, and type
        // "3" opens tab 3.
        val types = listOf("2", "4", "1", "3")
        assertEquals(types.indexOf(push.pushType), pager.currentItem)
        val list = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem) as BaseListFragment<*>
        // The chosen tab's fragment receives the push type as its "data" argument.
        assertEquals(push.pushType, list.requireArguments().getString("data"))
        assertTrue(userIds(list).containsAll(listOf(push.userId1(), push.userId2())))
    }

    @Test
    fun theRecommendedScreenClosesForATypeItHasNoTabFor() {
        signIn(user("b", "Bea"))
        // Signed in as a "b" user and sent type "2", the screen must already be finishing right
        // after setup.
        val intent = Intent(RuntimeEnvironment.getApplication(), RecommendActivity::class.java).putExtra("data", "2")
        assertTrue(Robolectric.buildActivity(RecommendActivity::class.java, intent).setup().also { screens.add(it) }.get().isFinishing)
    }

    @Test
    fun theMessageButtonOfAUserWhoBlocksMessagesSaysSoInsteadOfOpeningTheChat() {
        val me = user("d", "Dan")
        // The backend marks this user as blocking messages, so tapping the message button must
        // show a dialog rather than open a chat.
        val quiet = user("b", "Quiet").apply { state.addProperty("blockmessage_is_open", "1") }
        signIn(me)
        val hot = page(findTab(), 0) as BaseListFragment<*>
        // Finds the row of that user. The test relies on that row being in the loaded hot list.
        val position = hot.recyclerViewModel.currentModel().items.indexOfFirst { (it.currentModel() as? ItemHotUserModel)?.userId == quiet.id }
        scroll(hot, position)
        recycler(hot).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(ViewIds.messageLayout).performClick()
        Backend.idle()
        // The latest dialog must be a MaterialDialog, and its message text must be the
        // blocked-messages string.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.this_user_blocked_receiving_messages),
            dialog.view.contentLayout.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
    }
}
