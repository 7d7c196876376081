/*
 * Exercises sign-in, sign-up and onboarding under Robolectric against a local backend shared by
 * the whole class. Screens open through open, which gives them window focus and records them. next
 * takes the intent the current screen started, checks its target class, sends the current screen
 * to the background unless it is finishing, and opens the new one. Failures are watched by
 * subscribing to ShowFailedToast events. fillForm walks the sign-up form step by step, picking a
 * country and a photo on the way.
 */
package com.ixbeno.ui.register

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.items.address.ItemAddressViewModel
import com.ixbeno.termsUrl
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.ui.common.SendGiftActivity
import com.ixbeno.ui.superlike.SendSuperLikeActivity
import com.ixbeno.ui.vip.VipActivity
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.CoinManager
import com.sudy.cougar.R
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
import com.torririx.picker.ImagePicker
import com.torririx.picker.ImagePickerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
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
import java.io.File
import java.time.Duration

/** Signing in and signing up: the launch, the e-mail sign-in sheet, the sign-up form. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The screens a test opened, closed after it so that none hears the next test's events. */
    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()

    @Before
    fun signedOut() {
        UserService.logout()
        AppInitializer.reset()
        // Accepted by default; the first test turns it off to see the prompt.
        isPrivacyAccepted = true
        // FileProvider keeps each authority's folders in a static cache, but every test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Screens close in opening order, each only as far as it still needs. The state is read once:
     * a resumed screen is paused, a started one stopped, and any not yet destroyed is destroyed.
     */
    @After
    fun closeScreens() = screens.forEach {
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * windowFocusChanged(true) after setup gives the screen focus, as a visible window would have.
     */
    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().windowFocusChanged(true).also { screens.add(it) }

    /** The screen the last one started: it must be [type]; the last one goes to the background. */
    private fun <T : AppCompatActivity> next(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // A screen that is finishing is left as it is; otherwise it loses focus, pauses and stops,
        // the way a screen under a new one does.
        if (!from.get().isFinishing) from.windowFocusChanged(false).pause().stop()
        return open(Robolectric.buildActivity(type, intent))
    }

    private fun login() = open(Robolectric.buildActivity(LoginActivity::class.java))

    /** Signs in through the sign-in sheet of [login]; answers the sheet. */
    private fun signIn(login: LoginActivity, email: String, password: String): MaterialDialog {
        // The sheet is the latest dialog after the tap. It is returned so that a test can retry on
        // the same sheet with another password.
        login.findViewById<TextView>(ViewIds.loginIn).performClick()
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        sheet.findViewById<EditText>(ViewIds.email).setText(email)
        sheet.findViewById<EditText>(ViewIds.password).setText(password)
        sheet.findViewById<TextView>(ViewIds.next).performClick()
        Backend.idle()
        return sheet
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun signedOutTheAppOpensTheLoginScreenWhichAsksForThePrivacyAgreement() {
        // With the agreement not accepted, the main screen finishes at once and starts the login
        // screen.
        isPrivacyAccepted = false
        val main = open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(main.get().isFinishing)
        val login = next(main, LoginActivity::class.java)

        assertNull(ShadowDialog.getLatestDialog())
        // No dialog right after opening, but one after 600 ms of main-looper time, so the prompt
        // is posted with a delay of at most that.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600))
        val agreement = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(agreement.isShowing)
        // Confirming sets both the flag and the stored preference, and the login screen stays
        // open.
        agreement.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(isPrivacyAccepted)
        assertTrue(AppPrefs.getBoolean("Agree ID"))
        assertFalse(login.get().isFinishing)
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndTheRightOneOpensTheMainScreen() {
        val ann = Backend.newUser(name = "Ann").apply { set("avatar", Backend.server.fileUrl("ann.png")) }
        val errors = mutableListOf<String>()
        // Collects the message of every failure toast event until disposed at the end of the test.
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        val login = login()

        val sheet = signIn(login.get(), ann.email, "wrong12")
        // Exactly one error, the server's wrong-password message, and the sheet stays open for
        // another try.
        assertEquals(listOf(app.getString(R.string.err_50002)), errors)
        assertTrue(sheet.isShowing)
        assertFalse(login.get().isFinishing)

        sheet.findViewById<EditText>(ViewIds.password).setText("secret12")
        sheet.findViewById<TextView>(ViewIds.next).performClick()
        // The login screen finishes asynchronously after a good password, so the test waits for
        // that before checking the user and the main screen it started.
        Backend.idleUntil { login.get().isFinishing }
        assertEquals(ann.id, UserService.getUser()!!.user_id)
        assertFalse(next(login, MainActivity::class.java).get().isFinishing)
        listening.dispose()
    }

    @Test
    fun facebookSignInIsUnavailableUntilTheSdkIsSetUpThenItsCancelAndErrorEndsAreHandled() {
        val errors = mutableListOf<String>()
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        val login = login()
        login.get().findViewById<View>(ViewIds.facebook).performClick()
        // Before the SDK is set up, the button only reports that sign-in is unavailable.
        assertEquals(listOf(app.getString(R.string.facebook_unavailable)), errors)

        // The test sets the SDK up itself; its background work is dropped, so nothing is fetched.
        FacebookSdk.setExecutor {}
        FacebookSdk.setApplicationId("1")
        FacebookSdk.sdkInitialize(app)
        login.get().findViewById<View>(ViewIds.facebook).performClick()
        val sdk = shadowOf(login.get()).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, sdk.intent.component!!.className)
        // A cancelled result adds one error. The OK result below carries no data and adds a
        // second, and nobody ends up signed in.
        shadowOf(login.get()).receiveResult(sdk.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, errors.size)
        login.get().findViewById<View>(ViewIds.facebook).performClick()
        shadowOf(login.get()).receiveResult(shadowOf(login.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(2, errors.size)
        assertFalse(login.get().isFinishing)
        assertNull(UserService.getUser())
        listening.dispose()
    }

    /** Fills the sign-up form of [form] step by step: birthday, place, name, greeting, photo. */
    private fun fillForm(form: ActivityController<RegisterInputInfoActivity>, name: String, photo: File) {
        val screen = form.get()
        screen.findViewById<View>(ViewIds.birthdayLayout).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker's months count from zero, so month 4 is May and the field reads 1980-05-06.
        picker.updateDate(1980, 4, 6)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.idle()
        assertEquals("1980-05-06", text(screen, ViewIds.birthday))
        // Each tap on next moves the form to its following step.
        screen.findViewById<View>(ViewIds.next).performClick()

        screen.findViewById<View>(ViewIds.locationLayout).performClick()
        val places = next(form, ChooseAddressActivity::class.java)
        val countries = places.get().findViewById<RecyclerView>(ViewIds.countryRecyclerView)
        // The index of France in the view model's items is scrolled into view, so its view holder
        // exists before the click.
        val france = places.get().viewModel.countryViewModel.currentModel().items
            .indexOfFirst { (it as? ItemAddressViewModel)?.currentModel()?.name == "France" }
        countries.scrollToPosition(france)
        Backend.idle()
        countries.findViewHolderForAdapterPosition(france)!!.itemView.performClick()
        assertTrue(places.get().isFinishing)
        // The address screen finishes with its choice, so the form is brought back through
        // restart, resume and focus before the place is read.
        form.restart().resume().windowFocusChanged(true)
        Backend.idle()
        assertEquals("France", text(screen, ViewIds.location))
        screen.findViewById<View>(ViewIds.next).performClick()

        screen.findViewById<EditText>(ViewIds.username).setText(name)
        screen.findViewById<View>(ViewIds.next).performClick()
        screen.findViewById<EditText>(ViewIds.greetingWords).setText("Hello from $name")
        screen.findViewById<View>(ViewIds.next).performClick()

        // Storage permissions are granted up front, so the avatar tap goes straight on to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(ViewIds.avatar).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(R.id.dl_upload_video_photo).performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The user picks the photo in the picker.
        ImagePicker.resultCallback!!(listOf(photo))
        Backend.idle()
        // With the photo in place, the final next is enabled.
        assertTrue(screen.findViewById<View>(ViewIds.next).isEnabled)
        screen.findViewById<View>(ViewIds.next).performClick()
        Backend.idle()
    }

    @Test
    fun aDaddyAndABabySignUpAndAreSignedIn() {
        // Runs the whole sign-up twice, once through the daddy button expecting type d and once
        // through the baby button expecting b; each pass signs out first.
        for ((button, type) in listOf(ViewIds.daddy to "d", ViewIds.baby to "b")) {
            UserService.logout()
            val login = login()
            login.get().findViewById<View>(button).performClick()
            val form = next(login, RegisterInputInfoActivity::class.java)
            // The last byte is the type letter's code, so the two passes upload different content,
            // which is later compared byte for byte with the server's copy.
            val photo = File(app.cacheDir, "me-$type.png").apply { writeBytes(byteArrayOf(1, 2, 3, type[0].code.toByte())) }
            fillForm(form, "Name $type", photo)

            val register = next(form, RegisterActivity::class.java)
            // The nanoTime part keeps the address unique on the shared server.
            val email = "new-$type-${System.nanoTime()}@mail.example"
            register.get().findViewById<EditText>(ViewIds.email).setText(email)
            register.get().findViewById<EditText>(ViewIds.password).setText("secret12")
            register.get().findViewById<View>(ViewIds.termsOfServices).performClick()
            // The terms link starts a screen whose data extra is the terms URL.
            assertEquals(termsUrl, shadowOf(register.get()).nextStartedActivity.getStringExtra("data"))
            register.get().findViewById<View>(ViewIds.next).performClick()
            Backend.idleUntil { register.get().isFinishing }

            val account = Backend.server.state.byEmail(email)!!
            assertEquals(account.id, UserService.getUser()!!.user_id)
            // The server fields in this order; sex is 0 for a daddy and 1 for a baby.
            assertEquals(listOf(type, if (type == "d") "0" else "1", "Name $type", "Hello from Name $type", "1980-05-06", "France"),
                listOf("type", "sex", "realname", "greeting_words", "birthday", "country").map(account::field))
            // The avatar field is a URL whose last path segment is the key of the uploaded file on
            // the server.
            assertArrayEquals(photo.readBytes(), Backend.server.state.files[account.field("avatar").substringAfterLast('/')])
            // The onboarding profile's type is empty again after sign-up.
            assertEquals("", AppInitializer.profile.type)
            next(register, MainActivity::class.java)
        }
    }

    @Test
    fun aSignedInUserWithoutNameOrPhotoChoosesATypeAndFillsTheForm() {
        // An empty name sends the signed-in user to type selection rather than to the main screen.
        val bea = Backend.newUser(type = "b", name = "")
        val login = login()
        signIn(login.get(), bea.email, "secret12")
        Backend.idleUntil { login.get().isFinishing }
        val gender = next(login, SelectGenderActivity::class.java)

        Backend.idle()
        val chips = gender.get().findViewById<RecyclerView>(ViewIds.recyclerView)
        // next stays disabled until a type is picked.
        assertFalse(gender.get().findViewById<View>(ViewIds.next).isEnabled)
        // Rows: the coins banner, the question, then the two types.
        chips.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(ViewIds.chips).performClick()
        gender.get().findViewById<View>(ViewIds.next).performClick()
        // Position 3, the second type row, is recorded as b.
        assertEquals("b", AppInitializer.profile.type)

        val form = next(gender, RegisterInputInfoActivity::class.java)
        fillForm(form, "Bea", File(app.cacheDir, "bea.png").apply { writeBytes(byteArrayOf(4, 5, 6)) })
        // Here the form itself finishes after saving, and the name reaches both the server and the
        // local user.
        Backend.idleUntil { form.get().isFinishing }
        assertEquals("Bea", bea.field("realname"))
        assertEquals("Bea", UserService.getUser()!!.realname)
        next(form, MainActivity::class.java)
    }

    @Test
    fun aUserSignedInDuringTheRunGetsTheirSugarsPlansAndCoinBalance() {
        // A fresh process knows no balance; the start fetched its lists with nobody signed in.
        CoinManager.updateCoins("0")
        // Ann starts with an avatar, certification and 30 coins on the server.
        val ann = Backend.newUser(name = "Ann").apply { set("avatar", Backend.server.fileUrl("ann.png")); set("is_certified", "2"); coins = 30 }
        val bea = Backend.newUser(type = "b", name = "Bea")
        // Opened signed out, the main screen hands over to the login screen.
        val login = next(open(Robolectric.buildActivity(MainActivity::class.java)), LoginActivity::class.java)
        signIn(login.get(), ann.email, "secret12")
        Backend.idleUntil { login.get().isFinishing }
        next(login, MainActivity::class.java)
        Backend.idle()

        // Opens a screen with data in its intent, Bea's id by default, and waits before returning
        // it.
        fun <T : AppCompatActivity> screen(type: Class<T>, data: String? = bea.id) =
            open(Robolectric.buildActivity(type, Intent(app, type).putExtra("data", data))).get().also { Backend.idle() }
        val sugars = screen(SendGiftActivity::class.java).findViewById<ListView>(R.id.list)
        // The gift list has one row per sugar on the server.
        assertEquals(Backend.server.state.sugars.size(), sugars.count)
        val vip = screen(VipActivity::class.java, null).findViewById<View>(ViewIds.layout3)
        assertEquals("\$59.99", vip.findViewById<TextView>(ViewIds.totalMoney).text.toString())

        val send = screen(SendSuperLikeActivity::class.java)
        send.findViewById<EditText>(ViewIds.content).setText("Hi")
        send.findViewById<View>(ViewIds.send).performClick()
        Backend.idle()
        // Sending the super like opens a purchase sheet, and the first price is bought.
        val sheet = (ShadowDialog.getLatestDialog() as MaterialDialog).view
        sheet.findViewById<View>(ViewIds.price1).performClick()
        sheet.findViewById<View>(ViewIds.buy).performClick()
        Backend.idle()
        // 30 coins before and 10 after, so that purchase took 20 coins and left Ann with one super
        // like.
        assertEquals(10, ann.coins)
        assertEquals("1", ann.state.get("super_like_count").asString)
    }
}
