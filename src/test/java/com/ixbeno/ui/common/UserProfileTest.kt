/*
 * Opens another user's profile from the viewer's likes list, then checks what it shows and what
 * its follow, gift, message, block, report and secret-photo buttons send to the test server. bea
 * creates the profile's owner on the server with every part the screen shows, plus a like of the
 * viewer, so she appears in that viewer's likes list. profileFromTheLikesList then walks from the
 * main screen to the messages tab, the likes list, its first row and UserProfileActivity. Screens
 * are opened and stepped through one ProfileScreens and closed after each test. Results are read
 * from the views, the view models and Backend.server.state.
 */
package com.ixbeno.ui.common

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.isPrivacyAccepted
import com.google.android.material.tabs.TabLayout
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.me.ProfileScreens
import com.ixbeno.ui.message.like.LikeActivity
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.ui.vip.VipActivity
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
import com.torririx.picker.ImagePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import server.UserRecord

/** Another user's profile, opened from a list row: what it shows and what its buttons do. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * A getter, so every use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ProfileScreens()

    @After
    fun closeScreens() = screens.close()

    /** A baby with an about text, a photo and a secret one, a voice and an answered self question, who liked [viewer]. */
    private fun bea(viewer: UserRecord) = Backend.newUser(type = "b", name = "Bea").apply {
        set("signature", "Sailor and cook")
        set("avatar", Backend.server.fileUrl("bea.png"))
        // question_id "2" is shown as index 2 of R.array.questions_arr, which the first test
        // checks.
        detail.add("self_questions", JsonArray().apply {
            add(JsonObject().apply { addProperty("question_id", "2"); addProperty("answer", "Sailing every summer") })
        })
        // voice_length "7" is shown as 7 followed by a quotation mark.
        detail.addProperty("voice_id", "v1")
        detail.addProperty("voice_url", Backend.server.fileUrl("bea.m4a"))
        detail.addProperty("voice_length", "7")
        // image_type "0" is the public photo and "1" the secret one. The secret one comes second,
        // which is why tapSecret pages to item 1.
        detail.add("image_urls", JsonArray().apply {
            add(JsonObject().apply { addProperty("image_id", "b1"); addProperty("image_url", Backend.server.fileUrl("bea.png")); addProperty("image_type", "0") })
            add(JsonObject().apply { addProperty("image_id", "s1"); addProperty("image_url", Backend.server.fileUrl("secret.png")); addProperty("image_type", "1") })
        })
        // A like from Bea to the viewer is what puts her in the viewer's likes list.
        Backend.server.state.likes.add(id to viewer.id)
    }

    /** The viewer's likes list, from the messages tab, and the profile its first row opens. */
    private fun profileFromTheLikesList(viewer: UserRecord): UserProfileActivity {
        val main = screens.main(viewer)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == MainActivity.MESSAGES }.select()
        Backend.idle()
        main.findViewById<View>(R.id.likes).performClick()
        val likes = screens.next(main, LikeActivity::class.java)
        Backend.idle()
        // Row 0 is Bea, since she is the only user who has liked this new viewer at this point.
        likes.findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return screens.next(likes, UserProfileActivity::class.java).also { Backend.idle() }
    }

    /** Every text the profile's rows show, row by row. */
    private fun texts(profile: UserProfileActivity): List<String> {
        val rows = profile.findViewById<RecyclerView>(ViewIds.recyclerView)
        fun collect(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Each position is scrolled to and idled before its holder is read, because the
        // RecyclerView binds only the rows in view. A position that still has no holder adds
        // nothing.
        return (0 until rows.adapter!!.itemCount).flatMap {
            rows.scrollToPosition(it)
            Backend.idle()
            rows.findViewHolderForAdapterPosition(it)?.itemView?.let(::collect).orEmpty()
        }
    }

    @Test
    fun aProfileFromAListRowShowsTheUserAndItsButtonsFollowMessageSendAGiftAndBlock() {
        // A certified premium daddy may message and send gifts.
        val ann = Backend.newUser(type = "d", name = "Ann").apply { set("is_vip", "1"); set("is_certified", "2") }
        isPrivacyAccepted = true
        val bea = bea(ann)
        val profile = profileFromTheLikesList(ann)

        val shown = texts(profile)
        // The shown texts must include the name, the about text, the voice length as 7", the
        // question text and its answer. The whole list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf("Bea", "Sailor and cook", "7\"", app.resources.getStringArray(R.array.questions_arr)[2],
            "Sailing every summer")))
        // Opening the profile records a visit from Ann to Bea on the server.
        assertTrue((ann.id to bea.id) in Backend.server.state.visits)

        // Follow: the button's row asks the server and shows the new state.
        val rows = profile.findViewById<RecyclerView>(ViewIds.recyclerView)
        // The follow button is in row 0, which the walk through texts above has scrolled out of
        // view.
        rows.scrollToPosition(0)
        Backend.idle()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.follow).performClick()
        Backend.idle()
        assertTrue((ann.id to bea.id) in Backend.server.state.follows)
        // The row's view model must hold the new follow state as well, not only the server.
        assertTrue(profile.itemViewModels.filterIsInstance<com.ixbeno.items.profile.ProfileViewModel>().single().currentModel().isFollow)

        profile.findViewById<View>(ViewIds.sugar).performClick()
        Backend.idle()
        // Only the started intent is checked; the gift screen itself is never opened.
        assertEquals(SendGiftActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        profile.findViewById<View>(ViewIds.message).performClick()
        Backend.idle()
        // The message button starts a screen whose data URI names Bea in its targetId query
        // parameter.
        assertEquals(bea.id, shadowOf(profile).nextStartedActivity.data!!.getQueryParameter("targetId"))

        // Block, from the more menu, after confirming: the profile closes and stays closed to the blocker.
        profile.findViewById<View>(ViewIds.editBtn).performClick()
        // Index 0 of the more menu is block here; the report test picks index 1. The confirmation
        // dialog's positive button then sends the block.
        screens.pick(0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
        assertTrue(bea.id in ann.blocked)
        assertTrue(profile.isFinishing)
        // The same intent is opened as a new screen. It now shows profile_me_block_other in place
        // of the profile.
        val again = screens.open(Robolectric.buildActivity(UserProfileActivity::class.java, profile.intent))
        Backend.idle()
        assertEquals(app.getString(R.string.profile_me_block_other), screens.text(again, ViewIds.noDataText))
    }

    @Test
    fun aReportNeedsAReasonAndIsSentWithItsPhotoAndTheBlock() {
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = bea(ann)
        val profile = profileFromTheLikesList(ann)
        profile.findViewById<View>(ViewIds.editBtn).performClick()
        screens.pick(1)
        val report = screens.next(profile, ReportActivity::class.java)

        val errors = mutableListOf<String>()
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        // Submitting with no reason ticked fails on the screen with please_input_reason.
        report.findViewById<View>(R.id.submit).performClick()
        assertEquals(listOf(app.getString(R.string.please_input_reason)), errors)
        listening.dispose()

        report.findViewById<View>(R.id.layout2).performClick()
        report.findViewById<EditText>(R.id.reasonText).setText("Asked for money")
        // Storage permissions are granted beforehand, so tapping image1 goes straight to
        // ImagePicker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        report.findViewById<View>(R.id.image1).performClick()
        // The picker's result is delivered by calling its callback with one two-byte file from the
        // cache directory.
        ImagePicker.resultCallback!!(listOf(File(app.cacheDir, "proof.png").apply { writeBytes(byteArrayOf(5, 6)) }))
        Backend.idle()
        report.findViewById<View>(R.id.submit).performClick()
        // The report screen finishes once the report has been sent.
        Backend.idleUntil { report.isFinishing }

        // The report is found by its sender, since the server keeps the reports of every test.
        val sent = Backend.server.state.reports.single { it.get("from_user_id").asString == ann.id }
        // The reason sent is the one the ticked row shows.
        val label = (report.findViewById<ViewGroup>(R.id.layout2).getChildAt(0) as TextView).text.toString()
        assertEquals(listOf(bea.id, "user", label, "Asked for money"),
            listOf("to_user_id", "type", "reasons", "content").map { sent.get(it).asString })
        // images holds one entry, for the one picked file.
        assertEquals(1, sent.getAsJsonArray("images").size())
        // Sending a report also blocks the reported user.
        assertTrue(bea.id in ann.blocked)
    }

    @Test
    fun anUncertifiedDaddysGiftGoesToPremiumAndTheBlockedUserCannotOpenTheBlockersProfile() {
        // Ann is set neither premium nor certified.
        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = bea(ann)
        val profile = profileFromTheLikesList(ann)
        // For such a viewer, the gift button starts VipActivity instead of the gift screen.
        profile.findViewById<View>(ViewIds.sugar).performClick()
        Backend.idle()
        assertEquals(VipActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)

        // The block is added straight to Bea's server record. Reopening the profile then shows
        // profile_other_block_me.
        bea.blocked.add(ann.id)
        val again = screens.open(Robolectric.buildActivity(UserProfileActivity::class.java, profile.intent))
        Backend.idle()
        assertEquals(app.getString(R.string.profile_other_block_me), screens.text(again, ViewIds.noDataText))
    }

    @Test
    fun aPremiumDaddyOpensSecretPhotosWithAFreeViewThenWith50Coins() {
        // Ann is premium and has one free secret view left in her server state.
        val ann = Backend.newUser(type = "d", name = "Ann").apply {
            set("is_vip", "1")
            state.addProperty("secret_remaining_views", "1")
        }
        val bea = bea(ann)
        val profile = profileFromTheLikesList(ann)
        /** The user swipes to the secret photo of [screen] and taps it; answers whether it is unlocked. */
        fun tapSecret(screen: UserProfileActivity): Boolean {
            val pager = screen.findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<ViewPager>(ViewIds.viewPager)
            // Item 1 of the photo pager is the secret photo, the second entry in bea's image_urls.
            pager.currentItem = 1
            Backend.idle()
            pager.findViewById<View>(R.id.item_profile_image_secret_view).performClick()
            Backend.idle()
            // Whether the photo is unlocked is read from the profile row's view model, not from
            // the views.
            return screen.itemViewModels.filterIsInstance<com.ixbeno.items.profile.ProfileViewModel>().single().currentModel().isUnlocked
        }
        assertTrue(tapSecret(profile))
        assertTrue((ann.id to bea.id) in Backend.server.state.secretViews)
        // The free view is used up: remaining views fall from 1 to 0.
        assertEquals("0", ann.state.get("secret_remaining_views").asString)

        // No free view left: 50 sugars, paid in coins; a new account's 49 are too few.
        val cat = bea(ann)
        // A copy of the profile's intent, with data set to the second Bea's id, opens her profile.
        val other = screens.open(Robolectric.buildActivity(UserProfileActivity::class.java, Intent(profile.intent).putExtra("data", cat.id)))
        Backend.idle()
        fun send50() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // With no free view left, tapping shows a dialog to pay 50. Confirming it at 49 coins
        // starts CoinActivity.
        assertFalse(tapSecret(other))
        send50()
        assertEquals(CoinActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
        ann.coins = 120
        // 120 coins are set on the server, and loadCoins fetches them so the app's balance
        // matches.
        UserService.loadCoins()
        Backend.idle()
        tapSecret(other)
        send50()
        Backend.idle()
        // 120 - 50 = 70 coins are left after the paid unlock, and the view of the second Bea is
        // recorded.
        assertEquals(70, ann.coins)
        assertTrue((ann.id to cat.id) in Backend.server.state.secretViews)
    }
}
