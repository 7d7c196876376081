/*
 * Drives MainActivity under Robolectric against the local Backend server through beauty
 * verification, made from the in-app camera screen, and income verification, made from album picks
 * and the system camera. verify() opens whichever verification screen the me tab now leads to.
 * review() changes the server record and lets the app learn of it through the chat. photo(),
 * shoot(), fromAlbum() and upload() supply and send the pictures. The tests show is_verify on the
 * server going to "1" after an upload, "3" after a refusal, "2" after an approval and "0" once the
 * refusal dialog is confirmed.
 */
package com.ixbeno.ui.verify

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.setting.ScreensTest
import com.ixbeno.utils.FileManager
import com.sudy.cougar.R
import com.torririx.picker.ImagePicker
import io.rong.imlib.RongIMClient
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SettingHandlers
import server.UserRecord
import java.io.File

/** Beauty and income verification from the me tab, with the server's review. */
@RunWith(RobolectricTestRunner::class)
class VerifyTest : ScreensTest() {

    @Before
    fun grant() {
        // Runs before each test so that the camera and storage permission checks on these screens
        // pass with no request in the way.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps each authority's folders in a static cache, but every test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Each call builds and opens a new MainActivity, so the tests call it once and reuse the
     * result for every visit to the me tab.
     */
    private fun main() = open(Robolectric.buildActivity(MainActivity::class.java))

    /** The verification screen the me tab opens now: it must be [type]. */
    private fun <T : Activity> MainActivity.verify(type: Class<T>): T {
        // next() checks that the activity started from this one has the given class; the cast only
        // fits the class to next's parameter type.
        click(R.id.verifyLayout)
        @Suppress("UNCHECKED_CAST")
        return next(this, type as Class<androidx.appcompat.app.AppCompatActivity>) as T
    }

    /** The server's reviewer answers, and the app hears of it through the chat. */
    private fun review(user: UserRecord, approved: Boolean, until: () -> Boolean) {
        // Changes the server's own record while holding the state object's monitor, the same one
        // the server state is locked on here.
        synchronized(Backend.server.state) { SettingHandlers.review(Backend.server.state, user, approved) }
        // The app only hears of the review through a chat message, so a pull is forced before
        // idling until [until] holds for the cached user.
        RongIMClient.getInstance().pullNow()
        Backend.idleUntil(until)
    }

    /** A photo where the album keeps them. */
    private fun photo() = File.createTempFile("photo", ".jpg", FileManager.outputDir().apply { mkdirs() }).apply {
        // An 8×8 bitmap written as a JPEG at quality 80, which gives a small but real image file
        // to upload.
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    /** Takes the picture with the camera screen's own path and uploads it. */
    private fun shoot(camera: BeautyVerifyCameraActivity) {
        camera.click(R.id.take)
        camera.click(R.id.upload)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun aBabyIsRefusedToldSoThenVerifiedFromTheCameraHidesAndRestoresTheBadgeAndVerifiesAgain() {
        // A "b" user with is_vip "1"; the entry screen offers the camera path straight away.
        val bea = Backend.newUser(type = "b", name = "Bea").apply { set("is_vip", "1") }
        signIn(bea)
        val main = main()
        val entry = main.verify(BeautyVerifyActivity::class.java)
        entry.click(R.id.verify)
        val camera = next(entry, BeautyVerifyCameraActivity::class.java)
        shoot(camera)
        // The upload alone marks the server record pending ("1") and closes the entry screen, and
        // the pending screen opens from the camera screen.
        assertEquals("1", bea.field("is_verify"))
        assertTrue(entry.isFinishing)
        next(camera, BeautyVerifyPendingActivity::class.java)
        main.verify(BeautyVerifyPendingActivity::class.java)

        // Refused: the entry says so and abandons it, then the baby sends another photo.
        review(bea, approved = false) { UserService.getUser()!!.is_verify == "3" }
        val retry = main.verify(BeautyVerifyActivity::class.java)
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).view.texts().contains(app.getString(R.string.failed_to_verify)))
        confirm()
        assertEquals("0", bea.field("is_verify"))
        retry.click(R.id.verify)
        shoot(next(retry, BeautyVerifyCameraActivity::class.java))
        review(bea, approved = true) { UserService.getUser()!!.is_verify == "2" }
        // With is_verify "2", the me tab now leads to the verified screen.
        val verified = main.verify(BeautyVerifiedActivity::class.java)
        val hide = verified.findViewById<TextView>(R.id.hide)
        // Each click needs the dialog confirmed; the flag toggles between "1" and "0" and the
        // button text flips between reveal and hide.
        verified.click(R.id.hide)
        confirm()
        assertEquals("1", bea.field("beauty_verify_is_disabled"))
        assertEquals(app.getString(R.string.reveal_verification), hide.text.toString())
        verified.click(R.id.hide)
        confirm()
        assertEquals("0", bea.field("beauty_verify_is_disabled"))
        assertEquals(app.getString(R.string.hide_verification), hide.text.toString())

        // Verifying again while already verified sets change_beauty_verify_state to "1" rather
        // than touching is_verify. Approval clears it to "0" and replaces the stored image URL.
        verified.click(R.id.reVerify)
        val again = next(verified, BeautyVerifyCameraActivity::class.java)
        shoot(again)
        assertEquals("1", bea.field("change_beauty_verify_state"))
        next(again, BeautyVerifyPendingActivity::class.java)
        val first = bea.field("beauty_verify_image_url")
        review(bea, approved = true) { UserService.getUser()!!.change_beauty_verify_state == "0" }
        assertTrue(bea.field("beauty_verify_image_url") != first)
    }

    /** Step [button] from the album: the photo dialog's second choice, then the picker. */
    private fun fromAlbum(screen: IncomeVerifyActivity, button: Int) {
        screen.click(button)
        // The photo dialog's list: position 1 is the album choice, picked by clicking its row.
        val list: RecyclerView = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Acts as the picker returning one file; idle() lets the upload finish before the next
        // step.
        ImagePicker.resultCallback!!(listOf(photo()))
        Backend.idle()
    }

    /** Uploads the three income photos: the first and last from the album, the second from the camera. */
    private fun upload(screen: IncomeVerifyActivity) {
        fromAlbum(screen, R.id.step1Btn)
        screen.click(R.id.step2Btn)
        // The shadow records the capture intent instead of launching a camera app.
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes its picture where the screen asked (a file of the album's folder).
        photo().copyTo(File(FileManager.outputDir(), camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        // RESULT_OK with no data: the screen reads the picture from the file it asked for.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        fromAlbum(screen, R.id.step3Btn)
        screen.click(R.id.verify)
    }

    @Test
    fun aDaddyUploadsHisIncomePhotosWaitsAndIsVerified() {
        // A "d" user with net_assets set; the me tab opens the income screen and the upload
        // records verify_type "daddy_income".
        val dan = Backend.newUser(type = "d", name = "Dan").apply { set("net_assets", "\$200K+") }
        signIn(dan)
        val main = main()
        val income = main.verify(IncomeVerifyActivity::class.java)
        upload(income)
        assertEquals("1", dan.field("is_verify"))
        assertEquals("daddy_income", dan.field("verify_type"))
        next(income, IncomeVerifyPendingActivity::class.java)
        main.verify(IncomeVerifyPendingActivity::class.java)

        review(dan, approved = true) { UserService.getUser()!!.is_verify == "2" }
        val verified = main.verify(IncomeVerifiedActivity::class.java)
        // The verified screen fills in a verification time once the approval has arrived.
        assertTrue(verified.findViewById<TextView>(R.id.verifyTime).text.isNotEmpty())
    }

    @Test
    fun aRefusedIncomeVerificationIsSaidOnTheNextVisitAndAbandonedBeforeStartingOver() {
        val dan = Backend.newUser(type = "d", name = "Dan").apply { set("net_assets", "\$200K+") }
        signIn(dan)
        val main = main()
        upload(main.verify(IncomeVerifyActivity::class.java))
        // A refusal also leaves a system chat message whose text and code are checked below.
        review(dan, approved = false) { UserService.getUser()!!.is_verify == "3" }
        // The notice is a sentence; its code stays in extra.
        val notice = RongIMClient.getInstance().getMessages(SettingHandlers.SYSTEM_ID).last().content as TextMessage
        assertEquals(listOf("Your income verification was not approved.", "income_verify_failed"), listOf(notice.content, notice.extra))

        val again = main.verify(IncomeVerifyActivity::class.java)
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).view.texts().contains(app.getString(R.string.failed_to_verify)))
        confirm()
        // Confirming the dialog resets both the server record and the cached user to "0" before
        // the second upload.
        assertEquals("0", dan.field("is_verify"))
        assertEquals("0", UserService.getUser()!!.is_verify)
        upload(again)
        assertEquals("1", dan.field("is_verify"))
    }
}
