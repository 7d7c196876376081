/*
 * Robolectric tests of the meetups page on the moments tab, built on helpers inherited from
 * ScreensTest. Each test puts users, and sometimes meetups, straight into the server state, signs
 * in, opens the main screen on the moments tab or the post screen, and checks both the rows shown
 * and what the server stored. One test replaces the Geocoder with a shadow that always names one
 * city, and located() gives the app a location fix that is cleared after every test.
 */
package com.ixbeno.ui.meetup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ixbeno.Backend
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.find.moments.MomentsStoryFragment
import com.ixbeno.ui.setting.ScreensTest
import com.ixbeno.utils.location.LocationHelper
import com.ixbeno.utils.rong.IMMessage
import com.sudy.cougar.R
import com.torririx.base.geo.LatLng
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.Meetup
import java.util.Locale

/** The meetups page of the moments tab: everyone's meetups, posting one, and one's own meetups. */
@RunWith(RobolectricTestRunner::class)
class MeetupTest : ScreensTest() {

    /**
     * The tab extra opens the main screen on the moments tab, where the meetups list lives.
     */
    private fun main() = open(Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("tab", MainActivity.MOMENTS)))

    /**
     * single() requires exactly one moments fragment and exactly one meetup fragment inside it,
     * and fails on none or several.
     */
    private fun MainActivity.meetups() = supportFragmentManager.fragments.filterIsInstance<MomentsStoryFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<MeetupFragment>().single().recyclerView

    /**
     * Only rows laid out as children are searched, and first() throws if no row shows the text.
     */
    private fun RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(text) }

    /**
     * The meetup type goes in as a string extra named data.
     */
    private fun post(type: Int) = open(Robolectric.buildActivity(PostMeetupActivity::class.java,
        Intent(app, PostMeetupActivity::class.java).putExtra("data", type.toString())))

    @Test
    fun aPostedMeetupShowsInTheListAndInMyMeetups() {
        val bob = Backend.newUser(type = "b", name = "Bob")
        // The nanoTime suffix keeps meetup ids apart across tests; this meetup has type 1.
        Backend.server.state.meetups.add(Meetup("m${System.nanoTime()}", bob.id, "1", "Dinner on Friday?", "", emptyList()))
        val ann = Backend.newUser(name = "Ann").apply { set("is_certified", "2") }
        signIn(ann)
        val main = main()
        val bobs = main.meetups().row("Dinner on Friday?")
        // A meetup of type 1 shows the first entry of meetup_want_arr, and its apply button is
        // shown to other users.
        assertTrue(bobs.texts().contains(app.resources.getStringArray(R.array.meetup_want_arr)[0]))
        assertEquals(View.VISIBLE, bobs.findViewById<View>(R.id.apply).visibility)

        // The first row has a button a kind of meetup: the second is drinks.
        (main.meetups().row("Drinks") as ViewGroup).getChildAt(1).performClick()
        // Started for a result, which is handed back as OK below so that the list reloads with the
        // new meetup.
        val request = shadowOf(main).nextStartedActivityForResult
        val screen = open(Robolectric.buildActivity(PostMeetupActivity::class.java, request.intent))
        assertTrue(screen.shows(app.getString(R.string.what_kind_of_want, "Drinks")))
        screen.type(R.id.input, "Drinks by the river")
        screen.click(R.id.done)
        assertTrue(screen.isFinishing)
        val mine = Backend.server.state.meetups.single { it.userId == ann.id }
        // Drinks is stored as type 2.
        assertEquals("2" to "Drinks by the river", mine.type to mine.content)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        Backend.idle()
        // A user's own meetup shows no apply button.
        assertEquals(View.GONE, main.meetups().row("Drinks by the river").findViewById<View>(R.id.apply).visibility)

        main.click(R.id.myMeetup)
        // Her own meetups list shows only what she posted.
        val own = next(main, MyMeetupActivity::class.java)
        assertTrue(own.shows("Drinks by the river"))
        assertFalse(own.shows("Dinner on Friday?"))
    }

    @Test
    fun applyingGreetsTheAuthorOnceAKindAndOpensTheChat() {
        val bob = Backend.newUser(type = "b", name = "Bob")
        // A type 3 meetup, so the greeting checked below is entry 2 of meetup_message_arr.
        Backend.server.state.meetups.add(Meetup("m${System.nanoTime()}", bob.id, "3", "Lisbon in May", "", emptyList()))
        val ann = Backend.newUser(name = "Ann").apply { set("is_vip", "1"); set("is_certified", "2") }
        signIn(ann)
        val main = main()
        // Both taps open a conversation whose target is the author.
        repeat(2) {
            main.meetups().row("Lisbon in May").findViewById<View>(R.id.apply).performClick()
            assertEquals(bob.id, shadowOf(main).nextStartedActivity.data!!.getQueryParameter("targetId"))
        }
        // Messages go out in order: once this one is in, any greeting sent before it is too.
        IMMessage.sendMessage2(bob.id, TextMessage("See you"), "See you")
        // Only one greeting comes before See you, so the second apply sent none.
        val sent = { Backend.server.state.messages.filter { it.senderId == ann.id && it.targetId == bob.id }.map { it.content.get("content").asString } }
        Backend.idleUntil { "See you" in sent() }
        assertEquals(listOf(app.resources.getStringArray(R.array.meetup_message_arr)[2], "See you"), sent())
    }

    @Test
    fun aMeetupNeedsTextAndDeletingItLeavesBothLists() {
        val cid = Backend.newUser(name = "Cid").apply { set("is_certified", "2") }
        signIn(cid)
        // Type 0; the first tap on done has no text.
        val screen = post(0)
        // Without text nothing is sent.
        screen.click(R.id.done)
        assertTrue(Backend.server.state.meetups.none { it.userId == cid.id })
        screen.type(R.id.input, "Dinner downtown")
        screen.click(R.id.done)
        assertTrue(Backend.server.state.meetups.any { it.userId == cid.id })

        // Opened after posting, so the list already holds the new meetup.
        val main = main()
        assertTrue(main.meetups().texts().contains("Dinner downtown"))
        main.click(R.id.myMeetup)
        val own = next(main, MyMeetupActivity::class.java)
        own.findViewById<RecyclerView>(R.id.recyclerView).row("Dinner downtown").findViewById<View>(R.id.delete).performClick()
        // After the confirm, the meetup is gone from the server, her own list and the main list.
        confirm()
        assertTrue(Backend.server.state.meetups.none { it.userId == cid.id })
        assertFalse(own.shows("Dinner downtown"))
        assertFalse(main.meetups().texts().contains("Dinner downtown"))
    }

    /** Location is allowed, GPS is on and the device has a fix. */
    private fun located() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fix near Austin; reset after each test so that a later test starts without one.
        LocationHelper.location = LatLng(30.27, -97.74)
    }

    @After
    fun forgetTheFix() {
        LocationHelper.location = null
    }

    /** Each Geocoder the screen makes names this place (Robolectric's own names none). */
    @Implements(Geocoder::class)
    class AustinGeocoder {
        /**
         * Returns the same address whatever the coordinates and maxResults, so the screen shows
         * locality, area and country joined with commas.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { countryName = "United States"; adminArea = "Texas"; locality = "Austin" })
    }

    @Test
    @Config(shadows = [AustinGeocoder::class])
    fun theShownPlaceIsSentUnlessItsBoxIsUnchecked() {
        val dee = Backend.newUser(name = "Dee").apply { set("is_certified", "2") }
        signIn(dee)
        located()
        val screen = post(2)
        assertTrue(screen.shows("Austin, Texas, United States"))
        screen.type(R.id.input, "A week in the hills")
        screen.click(R.id.done)
        assertEquals("Austin, Texas, United States", Backend.server.state.meetups.single { it.userId == dee.id }.address)

        val hidden = post(3)
        // With the box unchecked, the address is sent empty even though a place is shown.
        hidden.findViewById<CheckBox>(R.id.displayLocation).isChecked = false
        hidden.type(R.id.input, "Shopping on Sunday")
        hidden.click(R.id.done)
        assertEquals("", Backend.server.state.meetups.single { it.content == "Shopping on Sunday" }.address)
    }

    @Test
    fun aPlaceTheGeocoderCannotNameIsNeitherShownNorSent() {
        signIn(Backend.newUser(name = "Eve").apply { set("is_certified", "2") })
        located()
        val screen = post(1)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.accessLocation).visibility)
        assertFalse(screen.findViewById<CheckBox>(R.id.displayLocation).isChecked)
        screen.type(R.id.input, "Cocktails at eight")
        screen.click(R.id.done)
        assertEquals("", Backend.server.state.meetups.single { it.content == "Cocktails at eight" }.address)
    }
}
