/*
 * Robolectric tests for the moments and stories pages, run against a backend started once for the
 * class. Test users are made with member(), which marks their profile as reviewed. signIn logs out
 * first, so one test can switch users partway through. Content is posted either straight through
 * PostMoment uploads or through the app's own screens. open() records each built screen for
 * teardown, and next() follows the intent an activity has just started. Assertions check both the
 * laid-out rows and the server's state.
 */
package com.ixbeno.ui.find.moments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.content.request.PostMoment
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.network.upload
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.common.MomentsDetailActivity
import com.ixbeno.ui.common.UserMomentsActivity
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.ui.me.VideoCaptureActivity
import com.ixbeno.ui.moments.PostMomentsActivity
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.ui.story.PlayStoryActivity
import com.ixbeno.ui.story.RecordStoryActivity
import com.ixbeno.ui.story.StoryListActivity
import com.ixbeno.utils.ex.formatTime
import com.ixbeno.ViewIds
import com.torririx.picker.ImagePicker
import com.torririx.picker.ImagePickerActivity
import android.Manifest
import android.app.Activity
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import java.io.File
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
import org.robolectric.shadows.ShadowDialog
import server.UserRecord
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable

/** The moments tab: the feed, posting and deleting moments, stories, reports. */
@RunWith(RobolectricTestRunner::class)
class MomentsTest {

    /**
     * Starts the shared backend once. Its moments, stories and reports build up across tests, so
     * lookups use content text, the last item or a user id.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * Controllers of the screens built in a test, wound down after it.
     */
    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()

    /**
     * Only privacy is set here. Each test signs in through signIn, which logs the old session out
     * itself.
     */
    @Before
    fun agreed() {
        isPrivacyAccepted = true
    }

    @After
    fun closeScreens() = screens.forEach {
        // Brings each screen down only through the states it still has, comparing against the
        // state read at the start.
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * Sets the activity up and then reports that its window gained focus.
     */
    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().windowFocusChanged(true).also { screens.add(it) }

    private fun <T : AppCompatActivity> next(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        // Asserts the class of the last started intent, then opens that activity from the same
        // intent, extras included.
        val intent = shadowOf(from.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent))
    }

    /** A user whose profile passed review, so that they may like, comment and post. */
    private fun member(name: String, type: String = "d") = Backend.newUser(type = type, name = name).apply {
        set("is_certified", "2")
        set("is_verify", "2")
    }

    /**
     * Logging out first replaces whatever session was active. The wait then ends only once
     * UserService holds the new user's id.
     */
    private fun signIn(user: UserRecord) {
        UserService.logout()
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.user_id == user.id }
    }

    /** The app's start for a signed-in user, on the moments tab's page [page] (1 stories, 2 moments). */
    private fun momentsTab(page: Int): ActivityController<MainActivity> {
        // Opens MainActivity on the moments tab.
        val main = open(Robolectric.buildActivity(MainActivity::class.java,
            android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("tab", MainActivity.MOMENTS)))
        // The screen is drawn, then the user goes to the page.
        main.get().window.decorView.apply {
            // The decor view gets a full 1080 x 1920 layout before the page switch, so the pager
            // has a size to show the page at.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        // Switches without smooth scrolling, so the page changes at once. Idle then lets its lists
        // load.
        main.get().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(page, false)
        Backend.idle()
        return main
    }

    /** The app's start on the me tab. */
    private fun meTab() = open(Robolectric.buildActivity(MainActivity::class.java,
        android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("tab", MainActivity.ME))).also { Backend.idle() }

    private fun feed(main: ActivityController<MainActivity>): RecyclerView {
        // The feed sits two fragment levels down: a MomentsAllFragment inside a main-screen
        // fragment, then a MomentsFragment inside that. Each single() fails the test if there is
        // none or more than one.
        val list = main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<MomentsAllFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<MomentsFragment>().single().recyclerView
        // Tests call feed again after each change, so the rows they read come from a fresh layout.
        return lay(list)
    }

    /** Lays [list] out on a tall screen, so that all its rows show, and lets the rows bind. */
    private fun lay(list: RecyclerView) = list.apply {
        // The pass runs twice. Data that arrives during the first idle is bound and laid out in
        // the second. The 10000 px height lets every row be laid out as a child.
        repeat(2) {
            Backend.idle()
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 10000)
        }
    }

    /** The user pulls the list down to reload it. */
    private fun pull(list: RecyclerView) {
        // This cast needs the list to sit directly inside a SwipeRefreshLayout.
        val refresh = list.parent as SwipeRefreshLayout
        refresh.isRefreshing = true
        // The refresh listener is read from the private field mListener and called directly, as a
        // swipe gesture would call it. This depends on that field's name in the library.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        Backend.idle()
    }

    private fun stories(main: ActivityController<MainActivity>): RecyclerView {
        val list = main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<StoryFragment>().single().recyclerView
        return lay(list)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
    }

    /** The latest list dialog: taps its item [index]. */
    private fun choose(index: Int) {
        val items = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // A measure with two zero specs (unspecified), then a layout, gives the dialog's list the
        // view holders to click.
        items.measure(0, 0)
        items.layout(0, 0, 1080, 2000)
        items.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        Backend.idle()
    }

    /** Ticks the first reason on the report screen and sends it. */
    private fun report(screen: ActivityController<ReportActivity>) {
        // The screen counts as done once it is finishing, which the wait checks.
        screen.get().findViewById<View>(R.id.layout1).performClick()
        screen.get().findViewById<View>(R.id.submit).performClick()
        Backend.idleUntil { screen.get().isFinishing }
    }

    /**
     * The file's content is byte i at index i, wrapping past 127, so a 64-byte file holds 0 to 63.
     */
    private fun file(name: String, bytes: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(bytes) { it.toByte() }) }

    /** A video file: its track header (MP4 "tkhd" box) gives a 720 x 1280 picture. */
    private fun video(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        // The box is 92 bytes: a 4-byte size, the 4-byte type, 76 zero bytes, then width and
        // height. Width and height are written in 16.16 fixed point, which is why 720 and 1280 are
        // shifted left by 16.
        writeBytes(java.nio.ByteBuffer.allocate(92).putInt(92).put("tkhd".toByteArray()).put(ByteArray(76)).putInt(720 shl 16).putInt(1280 shl 16).array())
    }

    /**
     * Searches only the list's laid-out children. The test fails if no row, or more than one row,
     * has this content text.
     */
    private fun row(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.content)?.text?.toString() == text }

    @Test
    fun theFeedShowsOthersMomentsThatOneLikesCommentsAndOpensAndOnesOwnCommentIsDeleted() {
        val bea = member("Bea", "b")
        signIn(bea)
        // Posts a moment with no images straight through the upload request, signed in as its
        // author. Another user then views the feed.
        PostMoment("Sunny day #Travel").upload("img[]", emptyList()).subscribe()
        Backend.idle()
        val ann = member("Ann")
        signIn(ann)

        val main = momentsTab(2)
        val moment = Backend.server.state.moments.last()
        row(feed(main), "Sunny day #Travel").findViewById<View>(R.id.likeLayout).performClick()
        Backend.idle()
        // The like is checked both on the server, as the set of liking user ids, and in the row's
        // counter.
        assertEquals(setOf(ann.id), moment.likes)
        assertEquals("1", row(feed(main), "Sunny day #Travel").findViewById<TextView>(R.id.likeNumber).text.toString())

        row(feed(main), "Sunny day #Travel").findViewById<View>(R.id.commentNumberLayout).performClick()
        Backend.idle()
        // Tapping the comment count opens the input bar on the main screen. The comment is then
        // typed and sent from there.
        assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.editLayout).visibility)
        main.get().findViewById<EditText>(R.id.edit).setText("Lovely")
        main.get().findViewById<View>(R.id.send).performClick()
        Backend.idle()
        assertEquals(listOf("Lovely"), moment.comments.map { it.get("content").asString })
        val shown = row(feed(main), "Sunny day #Travel")
        assertEquals("Lovely", shown.findViewById<TextView>(R.id.commentContent0).text.toString())

        // Tapping one's own comment asks for confirmation before deleting it. Afterwards the first
        // comment slot is hidden.
        shown.findViewById<View>(R.id.commentLayout0).performClick()
        confirm()
        assertTrue(moment.comments.isEmpty())
        assertEquals(View.GONE, row(feed(main), "Sunny day #Travel").findViewById<View>(R.id.commentLayout0).visibility)

        row(feed(main), "Sunny day #Travel").performClick()
        val detail = next(main, MomentsDetailActivity::class.java)
        Backend.idle()
        val detailList = detail.get().findViewById<RecyclerView>(R.id.recyclerView).let(::lay)
        // The hashtag "#Travel" in the content shows as the tag "Travel", with or without its "#".
        assertEquals("Travel", row(detailList, "Sunny day #Travel").findViewById<TextView>(R.id.hashTag).text.toString().removePrefix("#"))
    }

    @Test
    fun aPostedMomentShowsInTheFeedAndInMyMomentsAndAnEmptyPickIsRefused() {
        val cleo = member("Cleo", "b")
        signIn(cleo)
        // Grants the camera and storage permissions, so tapping post goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = momentsTab(2)
        val post = main.get().findViewById<View>(ViewIds.filter)
        assertEquals(View.VISIBLE, post.visibility)

        // Nothing picked: no post screen opens.
        post.performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        // The picker hands back an empty list, and no post screen is started.
        ImagePicker.resultCallback!!(emptyList())
        assertNull(shadowOf(main.get()).nextStartedActivity)

        // The process ends while the picker's camera is in front: the picker, restored, still reads
        // the photo, and closes, as no one is left to hand it to.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.sudy.cougar.FileProvider"; grantUriPermissions = true })
        // A FileProvider is registered under the app's authority first, so the picker can create
        // the camera's output Uri.
        post.performClick()
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        lay(picker.get().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val camera = shadowOf(picker.get()).nextStartedActivity
        // Writes one byte to the Uri the camera was given, as if a photo had been taken.
        RuntimeEnvironment.getApplication().contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(byteArrayOf(1)) }
        // The picker is saved, paused and stopped. The callback and the stored photo Uri are then
        // cleared, so the restored picker has only its saved state to go on.
        val saved = Bundle().also { picker.pause().saveInstanceState(it).stop() }
        ImagePicker.resultCallback = null
        ImagePicker::class.java.getDeclaredField("currentPhotoUri").apply { isAccessible = true }.set(ImagePicker, null)
        val restored = Robolectric.buildActivity(ImagePickerActivity::class.java, picker.intent).setup(saved)
        shadowOf(restored.get()).receiveResult(camera, Activity.RESULT_OK, null)
        Backend.idle()
        assertTrue(restored.get().isFinishing)

        post.performClick()
        // Discards the picker's intent, so next() below reads the post screen's intent instead.
        shadowOf(main.get()).nextStartedActivity
        ImagePicker.resultCallback!!(listOf(file("beach.jpg", 64)))
        val write = next(main, PostMomentsActivity::class.java)
        write.get().findViewById<EditText>(R.id.content).setText("At the beach")
        write.get().findViewById<View>(R.id.post).performClick()
        Backend.idleUntil { write.get().isFinishing }
        val moment = Backend.server.state.moments.last()
        // The new moment belongs to the poster and carries the one picked image.
        assertEquals(cleo.id to 1, moment.userId to moment.images.size)

        // A pull-to-refresh loads the new moment. row() fails the test if it is missing.
        pull(feed(main))
        row(feed(main), "At the beach")
        // A second post right away waits for the interval between posts.
        post.performClick()
        assertNull(shadowOf(main.get()).nextStartedActivity)

        // The me tab's moments entry lists the user's own moments, including the one just posted.
        val me = meTab()
        me.get().findViewById<View>(ViewIds.moments).performClick()
        val mine = next(me, UserMomentsActivity::class.java)
        Backend.idle()
        row(mine.get().findViewById<RecyclerView>(R.id.recyclerView).let(::lay), "At the beach")
    }

    @Test
    fun oneDeletesOnesOwnMomentAndReportsAnothersMoment() {
        val dora = member("Dora", "b")
        signIn(dora)
        PostMoment("Report me").upload("img[]", emptyList()).subscribe()
        Backend.idle()
        val eve = member("Eve")
        signIn(eve)
        PostMoment("Mine to delete").upload("img[]", emptyList()).subscribe()
        Backend.idle()
        val main = momentsTab(2)

        // On one's own moment, the more button asks to confirm a delete. The moment must then be
        // gone from both the server and the laid-out rows.
        row(feed(main), "Mine to delete").findViewById<View>(R.id.moreLayout).performClick()
        confirm()
        assertTrue(Backend.server.state.moments.none { it.content == "Mine to delete" })
        assertTrue((0 until feed(main).childCount).none { feed(main).getChildAt(it).findViewById<TextView>(R.id.content)?.text == "Mine to delete" })

        row(feed(main), "Report me").findViewById<View>(R.id.moreLayout).performClick()
        // On someone else's moment, the more button opens a list dialog. Item 2 opens the report
        // screen.
        choose(2)
        report(next(main, ReportActivity::class.java))
        val sent = Backend.server.state.reports.last()
        // The report records its type, the author as the reported user, the signed-in user as the
        // reporter, and the moment's id.
        assertEquals(listOf("moment", dora.id, eve.id), listOf("type", "to_user_id", "from_user_id").map { sent.get(it).asString })
        assertEquals(Backend.server.state.moments.single { it.content == "Report me" }.id, sent.get("moment_id").asString)
    }

    @Test
    fun aStoryIsPickedWithoutACameraUploadedShownPlayedReportedAndDeleted() {
        val fay = member("Fay", "b")
        signIn(fay)
        // Grants camera, audio and storage permissions, so the record screen can open the
        // recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = momentsTab(1)
        main.get().findViewById<View>(R.id.postStory).performClick()
        Backend.idle()
        val record = next(main, RecordStoryActivity::class.java)

        // No camera here: the recorder says so and gives nothing back.
        record.get().findViewById<View>(R.id.record).performClick()
        // With no camera, the recorder is closed. The record screen is then handed a cancelled
        // result for the intent it started, and no story may reach the server.
        val recorder = next(record, VideoCaptureActivity::class.java)
        recorder.get().findViewById<View>(R.id.close).performClick()
        assertTrue(recorder.get().isFinishing)
        shadowOf(record.get()).receiveResult(shadowOf(record.get()).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null)
        assertTrue(Backend.server.state.stories.none { it.userId == fay.id })

        record.get().findViewById<View>(R.id.choose).performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(record.get()).nextStartedActivity.component!!.className)
        // A video picked from the gallery is uploaded, and the record screen closes once the
        // upload is done.
        ImagePicker.resultCallback!!(listOf(video("story.mp4")))
        Backend.idleUntil { record.get().isFinishing }
        val story = Backend.server.state.stories.single { it.userId == fay.id }

        pull(stories(main))
        // Reads the first tile, which must be the new story's author.
        val tile = stories(main).getChildAt(0)
        assertEquals("Fay", tile.findViewById<TextView>(R.id.text).text.toString())
        val me = meTab()
        me.get().findViewById<View>(ViewIds.story).performClick()
        val mine = next(me, StoryListActivity::class.java)
        Backend.idle()
        // The me tab's story list holds exactly the one story.
        assertEquals(1, (mine.get().findViewById<RecyclerView>(R.id.recyclerView).adapter as RecyclerAdapter).viewModel.currentModel().items.size)

        // Another user plays it and reports it.
        val gus = member("Gus")
        signIn(gus)
        // After the user switch, the list is reloaded so another user's tile is shown. That user
        // opens it from the first tile.
        pull(stories(main))
        stories(main).getChildAt(0).performClick()
        val play = next(main, PlayStoryActivity::class.java)
        // Its time as time passed, as moments show theirs.
        assertEquals(story.createTime.formatTime(), play.get().findViewById<TextView>(R.id.storyTime).text.toString())
        play.get().findViewById<View>(R.id.report).performClick()
        report(next(play, ReportActivity::class.java))
        // A story report records type "story" and the story's id.
        assertEquals(listOf("story", story.id), listOf("type", "story_id").map { Backend.server.state.reports.last().get(it).asString })

        // Its author deletes it from the player.
        signIn(fay)
        pull(stories(main))
        stories(main).getChildAt(0).performClick()
        val own = next(main, PlayStoryActivity::class.java)
        // For the author, the same button in the player asks to confirm a delete. The player then
        // closes, and the story is removed from the server and the list.
        own.get().findViewById<View>(R.id.report).performClick()
        confirm()
        assertTrue(own.get().isFinishing)
        assertTrue(Backend.server.state.stories.none { it.id == story.id })
        assertFalse((0 until stories(main).childCount).any { stories(main).getChildAt(it).findViewById<TextView>(R.id.text).text == "Fay" })
    }

    @Test
    fun aProfileNotYetReviewedMayNotPostAStory() {
        // A plain user without the review fields that member() sets.
        val hal = Backend.newUser(type = "b", name = "Hal")
        signIn(hal)
        val toasts = mutableListOf<String>()
        // Collects the message of each ShowFailedToast event. The subscription is disposed at the
        // end.
        val listening = ShowFailedToast::class.java.toObservable().subscribe { toasts.add(it.message) }
        val main = momentsTab(1)
        main.get().findViewById<View>(R.id.postStory).performClick()
        Backend.idle()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        // Tapping post opens nothing, and exactly one toast with the profile-review message is
        // shown.
        assertEquals(listOf(main.get().getString(R.string.profile_story)), toasts)
        listening.dispose()
    }
}
