/*
 * Drives two base screens under Robolectric against the test backend, which the companion object
 * starts once for the class. The first test opens a web screen from its extras and reads its
 * toolbar and web view. The second signs a new user in through the app's e-mail request and checks
 * who is signed in. It then opens that user's likes list and pages through the likers by scrolling
 * to the footer.
 */
package com.ixbeno.ui.base

import android.content.Intent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.message.like.LikeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The base screens: layout and toolbar, and a list screen's refresh and load-more. */
@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    @Test
    fun aScreenShowsItsLayoutWithItsTitleInTheToolbar() {
        // The extra "data" carries the page to load and "data1" the title the toolbar must show.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("data", "about:blank").putExtra("data1", "Terms")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("Terms", activity.supportActionBar!!.title)
        assertNotNull(activity.findViewById<WebView>(ViewIds.webview))
    }

    @Test
    fun aListLoadsItsFirstPageThenTheNextOnesAsTheUserScrolls() {
        val me = Backend.newUser()
        // Fifteen type "b" users each like the new user, five more than the first page of ten, so
        // a second page exists.
        repeat(15) { Backend.server.state.likes.add(Backend.newUser(type = "b").id to me.id) }
        EmailLoginRequest(RuntimeEnvironment.getApplication(), me.email, "secret12", "0").request().subscribe()
        Backend.idle()
        assertEquals(me.id, UserService.getUser()!!.user_id)

        val activity = Robolectric.buildActivity(LikeActivity::class.java).setup().get()
        Backend.idle()
        val rows = activity.findViewById<RecyclerView>(ViewIds.recyclerView)
        // ten users and the footer that loads more
        assertEquals(11, rows.adapter!!.itemCount)

        // Position 10 is the footer, and bringing it into view asks for page two. The count then
        // becomes 15 users plus the footer, 16.
        rows.scrollToPosition(10)
        Backend.idleUntil { rows.adapter!!.itemCount == 16 }
        // Scrolling to the new footer at 15 asks for a third page. It adds no users, so the footer
        // ends in Success and the count stays 16.
        rows.scrollToPosition(15)
        Backend.idleUntil { activity.recyclerViewModel.currentModel().loadingViewModel.currentModel().state == LoadingItemViewModel.State.Success }
        assertEquals(16, rows.adapter!!.itemCount)
    }
}
