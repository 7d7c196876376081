package com.ixbeno.ui.find

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixbeno.companion.item.ItemCompanionModel
import com.ixbeno.items.find.ItemHotUserModel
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

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    private val screens = mutableListOf<ActivityController<out androidx.appcompat.app.AppCompatActivity>>()

    /** A unique place, so a test's users can be told apart from the other tests'. */
    private val city = "City${System.nanoTime()}"

    @Before
    fun signedOut() {
        UserService.logout()
        AppInitializer.reset()
        isPrivacyAccepted = true
    }

    @After
    fun closeScreens() = screens.forEach {
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    private fun user(type: String, name: String): UserRecord = Backend.newUser(type, name).apply { set("city", city) }

    private fun signIn(user: UserRecord) {
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.email == user.email }
    }

    /** The find tab, as the main screen opens on it. */
    private fun findTab(): FindFragment {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("tab", MainActivity.FIND)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens.add(it) }
        Backend.idle()
        return main.get().supportFragmentManager.findFragmentByTag("tab${MainActivity.FIND}") as FindFragment
    }

    private fun page(find: FindFragment, index: Int): Fragment {
        val pager = find.requireView().findViewById<ViewPager>(ViewIds.viewPager)
        pager.currentItem = index
        Backend.idle()
        return (pager.adapter as FindPagerAdapter).getItem(index)
    }

    /** The rows' users, as the list holds them now. */
    private fun userIds(page: BaseListFragment<*>) = page.recyclerViewModel.currentModel().items.mapNotNull {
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
        val list = recycler(page)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        Backend.idle()
    }

    private fun sent(apiName: String) = Backend.server.received.filter { it.get("api_name").asString == apiName }

    @Test
    fun theFindPagesListTheServersUsersASecondPageLoadsAndARowOpensTheProfile() {
        val me = user("d", "Dan")
        val babies = (1..11).map { user("b", "Baby$it") }
        val companion = babies[0].apply { set("companion_status", "2") }
        babies[1].set("last_login_time", (System.currentTimeMillis() / 1000).toString())
        signIn(me)
        val find = findTab()
        val titles = find.requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        assertEquals(listOf("Hot", "Nearby", "Companions", "Recommended", "Online", "Ranking"),
            (0 until titles.tabCount).map { (titles.getTabAt(it)!!.customView as TextView).text.toString() })

        val hot = page(find, 0) as BaseListFragment<*>
        assertEquals(10, userIds(hot).size)
        scroll(hot)
        assertEquals("2", sent("get_hot_user_list").last().get("page").asString)
        assertTrue(userIds(hot).size > 10)
        assertTrue(userIds(hot).containsAll(babies.map { it.id }))

        // The nearest (here: the same city) first; the companion page; everyone; the latest online first.
        assertTrue(babies.map { it.id }.containsAll(userIds(page(find, 1) as BaseListFragment<*>)))
        assertEquals(listOf(companion.id), userIds(page(find, 2) as BaseListFragment<*>).filter { id -> babies.any { it.id == id } })
        assertTrue(userIds(page(find, 3) as BaseListFragment<*>).containsAll(babies.take(10).map { it.id }))
        assertEquals(babies[1].id, userIds(page(find, 4) as BaseListFragment<*>).first())

        scroll(hot, 0)
        val row = recycler(hot).findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        val profile = shadowOf(find.requireActivity()).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(userIds(hot).first(), profile.getStringExtra("data"))
    }
}
