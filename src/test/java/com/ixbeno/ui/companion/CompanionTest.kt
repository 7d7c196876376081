/*
 * Runs companion flows end to end against the test backend. They cover a baby's companion
 * application, a daddy's orders paid in coins and then confirmed, cancelled, refused or appealed,
 * and a companion's withdrawals. Each test starts signed out, signs a server user in through
 * LoginActivity's sheet and reaches its screen from the me tab. open, next and back keep the
 * Robolectric controllers in device order: the screen below is paused and stopped while another is
 * on top, and restarted when the user returns. Failure toasts are gathered in errors, and server
 * records are read from Backend.server.state and CompanionHandlers.
 */
package com.ixbeno.ui.companion

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.appeal.AppealActivity
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.ui.companion.voice.CompanionRecordVoiceActivity
import com.ixbeno.ui.me.EditTextActivity
import com.ixbeno.ui.order.OrdersActivity
import com.ixbeno.ui.profile.languages.LanguagesActivity
import com.ixbeno.ui.register.LoginActivity
import com.ixbeno.ui.withdraw.WithdrawActivity
import com.ixbeno.ui.withdraw.WithdrawHistoryActivity
import com.ixbeno.utils.AppInitializer
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.CompanionHandlers
import server.UserRecord
import java.io.File

/** Companion applications, orders, appeals and withdrawals, each from the main screen's me tab. */
@RunWith(RobolectricTestRunner::class)
class CompanionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the running server's state.
     */
    private val state get() = Backend.server.state
    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()
    private val errors = mutableListOf<String>()
    /**
     * Created with each test instance, so errors starts empty for every test. closeScreens
     * disposes the subscription.
     */
    private val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }

    @Before
    fun signedOut() {
        UserService.logout()
        AppInitializer.reset()
        isPrivacyAccepted = true
    }

    @After
    fun closeScreens() {
        listening.dispose()
        screens.forEach {
            // Uses the order of a device teardown: pause if resumed, stop if started, destroy
            // unless already destroyed. Each step is judged from the state read before any step
            // runs.
            val state = it.get().lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
            if (state != Lifecycle.State.DESTROYED) it.destroy()
        }
    }

    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().windowFocusChanged(true).also { screens.add(it) }

    /** The screen the last one started: it must be [type]; the last one goes to the background. */
    private fun <T : AppCompatActivity> next(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // A screen that finished itself is left as it is. Otherwise it loses focus and is paused
        // and stopped, so back can later restart it.
        if (!from.get().isFinishing) from.windowFocusChanged(false).pause().stop()
        return open(Robolectric.buildActivity(type, intent))
    }

    /** Back to [screen] once the one above it has finished. */
    private fun back(screen: ActivityController<*>) {
        // restart, resume and focus run in device order. Backend.idle then lets any requests made
        // on return answer.
        screen.restart().resume().windowFocusChanged(true)
        Backend.idle()
    }

    /** Signs [user] in through the sign-in sheet; on the main screen, the me tab. */
    private fun signIn(user: UserRecord): ActivityController<MainActivity> {
        user.set("avatar", Backend.server.fileUrl("${user.id}.png"))
        val login = open(Robolectric.buildActivity(LoginActivity::class.java))
        login.get().findViewById<TextView>(ViewIds.loginIn).performClick()
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        sheet.findViewById<EditText>(ViewIds.email).setText(user.email)
        sheet.findViewById<EditText>(ViewIds.password).setText("secret12")
        // The sheet's next button sends the e-mail sign-in. idleUntil waits for LoginActivity to
        // finish before next opens the MainActivity it started.
        sheet.findViewById<TextView>(ViewIds.next).performClick()
        Backend.idleUntil { login.get().isFinishing }
        return meTab(next(login, MainActivity::class.java))
    }

    /** Taps the main screen's me tab. */
    private fun meTab(main: ActivityController<MainActivity>): ActivityController<MainActivity> {
        val bar = main.get().findViewById<TabLayout>(R.id.tabLayout)
        (0 until bar.tabCount).map { bar.getTabAt(it)!! }.first { it.tag == MainActivity.ME }.view.performClick()
        Backend.idle()
        return main
    }

    /** Opens the me tab's row [id] of [main]: it must start [type]. */
    private fun <T : AppCompatActivity> meRow(main: ActivityController<MainActivity>, id: Int, type: Class<T>): ActivityController<T> {
        main.get().findViewById<View>(id).performClick()
        return next(main, type).also { Backend.idle() }
    }

    private fun click(screen: ActivityController<*>, id: Int) = screen.get().findViewById<View>(id).performClick()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The list's rows that hold a view [id] (not its loading footer). */
    private fun rows(screen: ActivityController<*>, id: Int = R.id.orderStatus): List<View> {
        val list = screen.get().findViewById<RecyclerView>(ViewIds.recyclerView)
        // The list is measured and laid out at 1080 by 4000 so its children are bound before they
        // are read. The tall height leaves room for every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Only children that hold view id are kept, which drops the loading footer.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    }

    /** A companion whose application has passed, offering the first price of each kind. */
    private fun companion(name: String): UserRecord = Backend.newUser("b", name).apply {
        set("companion_status", "2")
        // companion_services copies the server's price entries with price_id 1, 4 and 7. The
        // orders below use "1" and "7".
        detail.add("companion_services", com.google.gson.JsonArray().apply {
            Backend.server.state.servicePrices.map { it.asJsonObject }.filter { it.get("price_id").asString in setOf("1", "4", "7") }.forEach { add(it) }
        })
    }

    @Test
    fun aBabyAppliesAsACompanionAndTheMeTabThenShowsTheApplicationUnderReview() {
        val bea = Backend.newUser("b", "Bea")
        val main = signIn(bea)
        val form = meRow(main, ViewIds.babyCompanionLayout, CompanionSubmitActivity::class.java)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(form, ViewIds.voice)
        val recorder = next(form, CompanionRecordVoiceActivity::class.java)
        val hold = recorder.get().findViewById<View>(ViewIds.recordLayout)
        // Each touch is a single event at the view's origin, stamped with the current uptime.
        fun touch(action: Int) = hold.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0f, 0f, 0))
        touch(MotionEvent.ACTION_DOWN)
        // The button is held until the recorder's length reaches at least 1, so there is a
        // recording to keep.
        Backend.idleUntil { recorder.get().viewModel.currentModel().length >= 1 }
        // What the microphone recorded.
        File(app.cacheDir, "voice.m4a").writeBytes(ByteArray(64) { it.toByte() })
        // Released after the file is written. The upload checked at the end has this file's 64
        // bytes.
        touch(MotionEvent.ACTION_UP)
        Backend.idleUntil { recorder.get().findViewById<View>(ViewIds.save).isEnabled }
        click(recorder, ViewIds.save)
        back(form)

        click(form, ViewIds.contact)
        val contact = next(form, CompanionContactActivity::class.java)
        contact.get().findViewById<EditText>(ViewIds.content).setText("bea@mail.example")
        click(contact, ViewIds.save)
        back(form)

        click(form, ViewIds.service)
        val services = next(form, CompanionSelectServiceActivity::class.java)
        // idleUntil waits for textChat's first chip to show before any chip is tapped.
        Backend.idleUntil { services.get().findViewById<View>(ViewIds.textChat).findViewById<View>(ViewIds.first).visibility == View.VISIBLE }
        services.get().findViewById<View>(ViewIds.voiceChat).findViewById<Chip>(ViewIds.second).performClick()
        click(services, ViewIds.save)
        back(form)

        click(form, ViewIds.time)
        val time = next(form, SetAvailableTimeActivity::class.java)
        // The start is scrolled past the default end (20:00): the end moves on with it.
        val start = time.get().findViewById<NumberPicker>(ViewIds.startTime)
        start.value = 21
        // Setting value in code does not call the picker's listener. So the listener is read by
        // reflection and called as a scroll from 10 to 21 would call it.
        ReflectionHelpers.getField<NumberPicker.OnValueChangeListener>(start, "mOnValueChangeListener").onValueChange(start, 10, 21)
        Backend.idle()
        click(time, ViewIds.save)
        back(form)
        // Every part but the languages and occupation is there: the form cannot be sent yet.
        assertFalse(form.get().findViewById<View>(ViewIds.submit).isEnabled)

        click(form, ViewIds.language)
        val skills = next(form, CompanionSkillActivity::class.java)
        click(skills, ViewIds.languageLayout)
        val languages = next(skills, LanguagesActivity::class.java)
        rows(languages, ViewIds.language)[0].performClick()
        // The languages screen's first menu item is clicked to keep the tapped language.
        shadowOf(languages.get()).clickMenuItem(0)
        back(skills)
        click(skills, ViewIds.occupationLayout)
        val occupation = next(skills, EditTextActivity::class.java)
        occupation.get().findViewById<EditText>(ViewIds.editText).setText("Teacher")
        shadowOf(occupation.get()).clickMenuItem(R.id.menu_ac_change_info_save)
        back(skills)
        click(skills, ViewIds.save)
        back(form)

        assertTrue(form.get().findViewById<View>(ViewIds.submit).isEnabled)
        click(form, ViewIds.submit)
        // A dialog shows once the submit has been answered, and the application is read only after
        // that.
        Backend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val application = state.companionApplications.getValue(bea.id)
        assertEquals("bea@mail.example", application.get("contact_content").asString)
        assertEquals("5", application.get("services").asString)
        assertEquals("Teacher", application.get("occupation").asString)
        // A start of 21 pushed the end from its default 20 to 22, and those are the values sent.
        assertEquals(listOf("21", "22"), listOf("start_time", "end_time").map { application.get(it).asString })
        assertEquals("1", bea.field("companion_status"))
        // The uploaded voice is looked up by the last path segment of the companion_voice URL. It
        // holds the 64 bytes written above.
        assertEquals(64, state.files[bea.detail.get("companion_voice").asString.substringAfterLast('/')]!!.size)
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(ViewIds.ok).performClick()
        assertTrue(form.get().isFinishing)

        // Started again, the me tab shows the application under review, and opens its screen.
        back(main)
        val again = meTab(open(Robolectric.buildActivity(MainActivity::class.java)))
        // The me tab's companion row now reads companion_setting, and it opens
        // CompanionCertifingActivity.
        assertEquals(app.getString(R.string.companion_setting), text(again.get().window.decorView, ViewIds.companion))
        meRow(again, ViewIds.babyCompanionLayout, CompanionCertifingActivity::class.java)
    }

    /** The order list's rows, once the list has answered. */
    private fun orderRows(orders: ActivityController<OrdersActivity>, status: Int): View {
        // Waits until the list holds exactly one order row showing status. A list still loading,
        // or one showing an older status, keeps it waiting.
        Backend.idleUntil { rows(orders).singleOrNull()?.let { text(it, R.id.orderStatus) } == app.getString(status) }
        return rows(orders).single()
    }

    @Test
    fun aDaddyPaysAnOrderWithCoinsTheCompanionConfirmsAndFinishesItAndEarnsItsValue() {
        val cleo = companion("Cleo")
        val dan = Backend.newUser("d", "Dan")
        // Price "1" is a 20-coin order, as the balance checks show: 49 - 20.
        val order = CompanionHandlers.placeOrder(state, dan, cleo, "1")
        val orders = meRow(signIn(dan), ViewIds.order, OrdersActivity::class.java)
        val unpaid = orderRows(orders, R.string.unpaid)
        assertEquals("Cleo", text(unpaid, ViewIds.name))
        unpaid.findViewById<View>(R.id.pay).performClick()
        // Paying moves the row to wait_confirm and takes 20 of Dan's 49 coins.
        orderRows(orders, R.string.wait_confirm)
        assertEquals(49 - 20, dan.coins)

        // Logging out lets Cleo sign in through the same sheet.
        UserService.logout()
        val forCleo = meRow(signIn(cleo), ViewIds.order, OrdersActivity::class.java)
        val paid = orderRows(forCleo, R.string.wait_confirm)
        assertEquals("Dan", text(paid, ViewIds.name))
        // For the companion, a paid order's chat button reads confirm_order, and tapping it
        // confirms the order.
        assertEquals(app.getString(R.string.confirm_order), text(paid, R.id.chat))
        paid.findViewById<View>(R.id.chat).performClick()
        val confirmed = orderRows(forCleo, R.string.confirmed)
        assertEquals(app.getString(R.string.finish), text(confirmed, R.id.cancel))
        // For the companion, the confirmed order's cancel button reads finish, and tapping it ends
        // the order.
        confirmed.findViewById<View>(R.id.cancel).performClick()
        orderRows(forCleo, R.string.finished)
        assertEquals("6", order.status)
        // Finishing the 20-coin order credits Cleo 10.0 and costs Dan nothing more.
        assertEquals(10.0, CompanionHandlers.balance(state, cleo), 0.001)
        assertEquals(49 - 20, dan.coins)
    }

    @Test
    fun aRefusedOrCancelledOrderGivesTheCoinsBackAndTooFewCoinsOpenTheCoinScreen() {
        val cleo = companion("Cleo")
        val dan = Backend.newUser("d", "Dan")
        // Three orders are placed: refused first, then one Dan will cancel, then tooDear. The list
        // shows them newest first, so tooDear is row 0 and refused is row 2.
        val refused = CompanionHandlers.placeOrder(state, dan, cleo, "1")
        CompanionHandlers.placeOrder(state, dan, cleo, "1")
        val tooDear = CompanionHandlers.placeOrder(state, dan, cleo, "7")
        val orders = meRow(signIn(dan), ViewIds.order, OrdersActivity::class.java)
        Backend.idleUntil { rows(orders).size == 3 }
        // The newest first: the video chat of 100 coins is more than the daddy's 49.
        rows(orders)[0].findViewById<View>(R.id.pay).performClick()
        val coins = next(orders, CoinActivity::class.java)
        // CoinActivity is handed the order's id in the extra data2, and the order is left unpaid.
        assertEquals(tooDear.id, coins.get().intent.getStringExtra("data2"))
        assertEquals("0", tooDear.status)
        back(orders)

        // Row 1 is the second order; it is paid first so there is something to cancel.
        rows(orders)[1].findViewById<View>(R.id.pay).performClick()
        Backend.idleUntil { text(rows(orders)[1], R.id.orderStatus) == app.getString(R.string.wait_confirm) }
        rows(orders)[1].findViewById<View>(R.id.cancel).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        Backend.idleUntil { text(rows(orders)[1], R.id.orderStatus) == app.getString(R.string.canceled) }
        assertEquals(49, dan.coins)

        rows(orders)[2].findViewById<View>(R.id.pay).performClick()
        Backend.idleUntil { text(rows(orders)[2], R.id.orderStatus) == app.getString(R.string.wait_confirm) }
        // Paying the first order takes 20 again: 49 - 20 = 29.
        assertEquals(29, dan.coins)
        UserService.logout()
        val forCleo = meRow(signIn(cleo), ViewIds.order, OrdersActivity::class.java)
        Backend.idleUntil { rows(forCleo).size == 3 }
        // Cleo's list is newest first too, so row 2 is the first order. Her cancel, confirmed with
        // the positive button, refuses it: the status becomes "2" and Dan is back at 49.
        rows(forCleo)[2].findViewById<View>(R.id.cancel).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idleUntil { refused.status == "2" }
        assertEquals(49, dan.coins)
    }

    @Test
    fun aDaddyChatsAboutAConfirmedOrderThenAppealsItAndItShowsAsUnderReview() {
        val cleo = companion("Cleo")
        val dan = Backend.newUser("d", "Dan").apply { set("is_certified", "2") }
        // Status "4" is set on the server, so the order starts out confirmed, as orderRows checks.
        val order = CompanionHandlers.placeOrder(state, dan, cleo, "1").apply { status = "4" }
        val orders = meRow(signIn(dan), ViewIds.order, OrdersActivity::class.java)
        val confirmed = orderRows(orders, R.string.confirmed)
        confirmed.findViewById<View>(R.id.chat).performClick()
        Backend.idle()
        // The chat button starts a conversation whose data names Cleo as targetId.
        assertEquals(cleo.id, shadowOf(orders.get()).nextStartedActivity.data!!.getQueryParameter("targetId"))
        assertEquals(app.getString(R.string.appeal), text(confirmed, R.id.cancel))
        confirmed.findViewById<View>(R.id.cancel).performClick()
        val appeal = next(orders, AppealActivity::class.java)
        click(appeal, ViewIds.submit)
        // An empty appeal is refused on the screen with appeal_reason_empty.
        assertEquals(listOf(app.getString(R.string.appeal_reason_empty)), errors)
        appeal.get().findViewById<EditText>(ViewIds.content).setText("She never answered")
        click(appeal, ViewIds.submit)
        Backend.idleUntil { appeal.get().isFinishing }
        // The server records status "5" and the appeal text. Back on the list, the row reads
        // appealed with the appeal_review tip.
        assertEquals("5", order.status)
        assertEquals("She never answered", order.appeal)
        back(orders)
        val appealed = orderRows(orders, R.string.appealed)
        assertEquals(app.getString(R.string.appeal_review), text(appealed, R.id.orderTip))
    }

    @Test
    fun aCompanionSeesHerBalanceWithdrawsAndTheWithdrawalShowsInTheHistory() {
        val cleo = companion("Cleo")
        // A type "0" transaction of 300 gives Cleo a balance of $300.00 and one history row.
        CompanionHandlers.addTransaction(state, cleo, "0", 300.0)
        val history = meRow(signIn(cleo), ViewIds.withdraw, WithdrawHistoryActivity::class.java)
        assertEquals("$300.00", text(history.get().window.decorView, ViewIds.money))
        assertEquals(1, rows(history, ViewIds.number).size)
        click(history, ViewIds.draw)
        val form = next(history, WithdrawActivity::class.java)
        // 120 is withdrawn, so 300 - 120 = 180, and the newest history row shows -$120.00.
        mapOf(ViewIds.amount to "120", ViewIds.bank to "First Bank", ViewIds.account to "12345678", ViewIds.name to "Cleo Smith")
            .forEach { (id, value) -> form.get().findViewById<EditText>(id).setText(value) }
        click(form, ViewIds.submit)
        Backend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(ViewIds.ok).performClick()
        assertTrue(form.get().isFinishing)
        back(history)
        // The balance and the history are each waited for separately after the return.
        Backend.idleUntil { text(history.get().window.decorView, ViewIds.money) == "$180.00" }
        Backend.idleUntil { rows(history, ViewIds.number).size == 2 }
        assertEquals("-$120.00", text(rows(history, ViewIds.number)[0], ViewIds.number))
        assertEquals("Cleo Smith", state.withdrawals.single().get("name").asString)
    }

    @Test
    fun aWithdrawalAboveTheBalanceGetsTheServersErrorAndBelowTheMinimumIsRefusedOnTheScreen() {
        val cleo = companion("Cleo")
        CompanionHandlers.addTransaction(state, cleo, "0", 300.0)
        val history = meRow(signIn(cleo), ViewIds.withdraw, WithdrawHistoryActivity::class.java)
        click(history, ViewIds.draw)
        val form = next(history, WithdrawActivity::class.java)
        // Meanwhile the balance has gone down on the server.
        CompanionHandlers.addTransaction(state, cleo, "1", 200.0)
        mapOf(ViewIds.amount to "50", ViewIds.bank to "First Bank", ViewIds.account to "12345678", ViewIds.name to "Cleo Smith")
            .forEach { (id, value) -> form.get().findViewById<EditText>(id).setText(value) }
        // 50 is refused on the screen with draw_amount_less_than_100. That message is the first
        // entry in errors.
        click(form, ViewIds.submit)
        form.get().findViewById<EditText>(ViewIds.amount).setText("250")
        // 250 passes the screen's check but is more than the server's 100. The server's error text
        // is therefore collected second, and the form stays open.
        click(form, ViewIds.submit)
        Backend.idle()
        assertEquals(listOf(app.getString(R.string.draw_amount_less_than_100), "The amount is more than your balance"), errors)
        assertFalse(form.get().isFinishing)
        assertEquals(100.0, CompanionHandlers.balance(state, cleo), 0.001)
    }
}
