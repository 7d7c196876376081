/*
 * Tests the coin, free-coin, premium and feature screens for a freshly created, signed-in user,
 * checking both what the screens show and what the test server records. Most tests reach their
 * screen through the me tab: fromMeTab opens MainActivity and taps a row, and next takes the
 * activity that screen started, checks its class and opens it. Every controller set up through
 * open is kept in screens, and closeScreens takes each one down after the test. Purchases never
 * reach a real store: tests read the no_google_play dialog, or post a PurchaseStatus themselves
 * and read what the server grants.
 */
package com.ixbeno.ui.coin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.feature.FeatureActivity
import com.ixbeno.ui.me.TestPayListActivity
import com.ixbeno.ui.register.RegisterVipActivity
import com.ixbeno.ui.vip.PremiumActivity
import com.ixbeno.ui.vip.PremiumPendingActivity
import com.ixbeno.ui.vip.VipActivity
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.pay.GooglePayAdapter
import com.torririx.base.pay.PurchaseStatus
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import server.UserRecord
import java.time.Duration

/** Coins, free coins, premium and features, each from the me tab of a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class CoinsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * Holds every controller that open has set up, so closeScreens can take each one down.
     * Activities opened some other way are not in it.
     */
    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()
    private lateinit var user: UserRecord

    /** A new user signed in through the app's own e-mail sign-in. */
    @Before
    fun signIn() {
        // Logs out first, so each test runs as its own new user rather than one left signed in by
        // the test before.
        UserService.logout()
        user = Backend.newUser()
        // subscribe starts the sign-in, and Backend.idle is called so that it has answered before
        // the test body runs.
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idle()
    }

    @After
    fun closeScreens() = screens.forEach {
        // The state is read once, before any step. Each step then runs only if the activity has
        // reached it, so a finished or already stopped screen is taken only through the steps it
        // still lacks.
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    /**
     * setup takes the activity through create, start and resume. The controller is kept for
     * closeScreens, and Backend.idle lets the screen's first requests answer before the caller
     * reads it.
     */
    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().also { screens.add(it); Backend.idle() }

    /** The screen [from] started last, which must be [type]. */
    private fun <T : AppCompatActivity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the oldest intent the activity started, so two calls on one
        // screen read two different starts. If nothing was started, the test fails here.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent)).get()
    }

    /** The me tab, with its row [row] tapped. */
    private fun fromMeTab(row: Int): MainActivity {
        val main = open(Robolectric.buildActivity(MainActivity::class.java)).get()
        // row is a view id in the me tab's layout. Backend.idle runs whatever the tap started.
        main.findViewById<View>(row).performClick()
        Backend.idle()
        return main
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aFeatureBoughtWithCoinsLowersTheBalanceOnTheServerAndShowsItsTimeLeft() {
        // 120 coins are set on the server record: enough for one 100-coin feature with 20 left,
        // which the second purchase below then falls short of.
        user.coins = 120
        val feature = next(fromMeTab(ViewIds.feature), FeatureActivity::class.java)
        assertEquals("Featured for 1 hour", text(feature, ViewIds.featureBoost0))
        assertEquals("100 coins", text(feature, ViewIds.featureCoins1))
        assertEquals(View.INVISIBLE, feature.findViewById<View>(ViewIds.priceLayout4).visibility)

        // priceLayout2 is the day-long, 100-coin option. Its dialog's buy button spends the coins,
        // so 120 - 100 leaves 20 both on the server and in CoinManager.
        feature.findViewById<View>(ViewIds.priceLayout2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.buy).performClick()
        Backend.idle()
        assertEquals(20, user.coins)
        assertEquals("20", CoinManager.currentCoins())
        // idleUntil waits for the expiry block to become visible before its counters are read. The
        // day-long term then reads 0 days and 23 hours.
        Backend.idleUntil { feature.findViewById<View>(ViewIds.expiryDateLayout).visibility == View.VISIBLE }
        assertEquals("0", text(feature, ViewIds.days))
        assertEquals("23", text(feature, ViewIds.hours))

        // 20 coins left: the day-long feature (100) opens the coin screen and spends nothing.
        feature.findViewById<View>(ViewIds.priceLayout2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.buy).performClick()
        Backend.idle()
        next(feature, CoinActivity::class.java)
        assertEquals(20, user.coins)
    }

    /** The texts a dialog shows. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun coinPacksFromTheMeTabEndOnTheStoresNoAnswerAndGrantNothing() {
        val coins = next(fromMeTab(ViewIds.coins), CoinActivity::class.java)
        // 49 is the balance a new account starts with, and row 1 of the pack list is the 700-coin
        // pack.
        assertEquals("49", text(coins, ViewIds.coinNumber))
        val pack = coins.findViewById<RecyclerView>(ViewIds.recyclerView).getChildAt(1)
        assertEquals("700", pack.findViewById<TextView>(ViewIds.coin).text)
        pack.findViewById<TextView>(ViewIds.price).performClick()
        Backend.idle()
        // With no store to answer, the purchase ends in a dialog showing no_google_play. texts
        // gathers every TextView in its window to find that text.
        assertTrue(coins.getString(R.string.no_google_play) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals(49, user.coins)
        // received holds each request body the test server got. No android_buy_coins call means
        // the client never asked the server for the coins.
        assertTrue(Backend.server.received.none { it.get("api_name").asString == "android_buy_coins" })
    }

    @Test
    fun aFreeCoinTaskAddsItsCoinsOnTheServerAndToTheBalanceOnlyOnce() {
        val coins = next(fromMeTab(ViewIds.coins), CoinActivity::class.java)
        coins.findViewById<View>(ViewIds.freeCoins).performClick()
        val free = next(coins, FreeCoinActivity::class.java)
        val task = free.findViewById<RecyclerView>(ViewIds.recyclerView).getChildAt(0)
        assertEquals("Follow us on Facebook", task.findViewById<TextView>(ViewIds.title).text)
        task.performClick()
        Backend.idle()
        // The first task pays 20, so 49 + 20 = 69, both on the server and in CoinManager.
        assertEquals(69, user.coins)
        assertEquals("69", CoinManager.currentCoins())
        // The earned-coins fragment is read only after the main looper has run 300 ms ahead, the
        // time the test gives it to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val earned = free.supportFragmentManager.findFragmentById(R.id.ac_earn_free_coins_anim_fragment)!!.requireView() as TextView
        assertEquals("+20 coins", earned.text.toString())

        // The server pays each task once.
        task.performClick()
        Backend.idle()
        assertEquals(69, user.coins)
    }

    @Test
    fun premiumShowsTheServersPlansAndBuyingOneEndsUnpaid() {
        val premium = next(fromMeTab(ViewIds.premiumLayout), PremiumActivity::class.java)
        premium.findViewById<View>(ViewIds.upgrade).performClick()
        Backend.idle()
        val vip = next(premium, VipActivity::class.java)
        // The three plan layouts in screen order; plans[1] is layout3, the three-month plan.
        val plans = listOf(ViewIds.layout2, ViewIds.layout3, ViewIds.layout4).map { vip.findViewById<View>(it) }
        assertEquals(listOf("3 months", "\$59.99", "Save 33%"), texts(plans[1]))
        plans[1].performClick()
        Backend.idle()
        assertTrue(vip.getString(R.string.no_google_play) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The purchase never completes, so is_vip stays "0" on the server and the plan screen
        // stays open.
        assertEquals("0", user.field("is_vip"))
        assertFalse(vip.isFinishing)
    }

    @Test
    fun aPremiumUserWhoseProfileIsNotCertifiedSeesThePendingScreen() {
        // Premium status and its expiry are set on the server record. Signing in again brings them
        // into the app's copy of the user, and since is_certified is never set, the premium row
        // opens the pending screen.
        user.set("is_vip", "1")
        user.set("vip_expiry_date", "1899979200")
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idle()
        val pending = next(fromMeTab(ViewIds.premiumLayout), PremiumPendingActivity::class.java)
        assertEquals("Renews on 2030-03-17", text(pending, ViewIds.expiry))
    }

    @Test
    fun aStoreReceiptIsRefusedUntilTheServerHoldsItAsPaidThenItsCoinsAreGrantedOnceAndListed() {
        val errors = mutableListOf<String>()
        // Collects the message of every ShowFailedToast event posted while the receipts are tried.
        // The subscription is disposed once they are checked.
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        val coins = next(fromMeTab(ViewIds.coins), CoinActivity::class.java)
        // Tapping the 700-coin pack's price starts a purchase. The store's answers to it are then
        // posted by the test below.
        coins.findViewById<RecyclerView>(ViewIds.recyclerView).getChildAt(1).findViewById<View>(ViewIds.price).performClick()
        Backend.idle()

        // The store's answer to a payment, as this test's own call: a receipt the server cannot check.
        GooglePayAdapter.status = PurchaseStatus.Success("coins_700", "{}", "receipt-1", "token-1")
        Backend.idle()
        // receipt-1 is not in paidReceipts, so the server refuses it: the app shows err_50044 and
        // the balance stays 49.
        assertEquals(listOf(coins.getString(R.string.err_50044)), errors)
        assertEquals(49, user.coins)

        Backend.server.state.paidReceipts.add("receipt-2")
        GooglePayAdapter.status = PurchaseStatus.Success("coins_700", "{}", "receipt-2", "token-2")
        // receipt-2 is held as paid, so its 700 coins are granted: 49 + 700 = 749, shown once the
        // coin label refreshes.
        Backend.idleUntil { text(coins, ViewIds.coinNumber) == "749" }
        assertEquals(749, user.coins)
        // Posting the same receipt again grants nothing, and the balance stays 749.
        GooglePayAdapter.status = PurchaseStatus.Success("coins_700", "{}", "receipt-2", "token-2")
        Backend.idle()
        assertEquals(749, user.coins)
        listening.dispose()

        // The payment list is opened directly rather than through the me tab.
        val payments = open(Robolectric.buildActivity(TestPayListActivity::class.java)).get()
        assertEquals(3, payments.findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun theSignUpPaywallOffersTheTrialWhichEndsUnpaidAndClosesOnlyByItsButton() {
        val paywall = open(Robolectric.buildActivity(RegisterVipActivity::class.java)).get()
        // buy starts the sign-up trial. Like the other store purchases here, it ends at the
        // no_google_play dialog and leaves is_vip at "0".
        paywall.findViewById<View>(R.id.buy).performClick()
        Backend.idle()
        assertTrue(paywall.getString(R.string.no_google_play) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals("0", user.field("is_vip"))
        // onBackPressed is called directly and leaves the paywall open. Only the close button
        // below finishes it.
        paywall.onBackPressed()
        assertFalse(paywall.isFinishing)
        paywall.findViewById<View>(R.id.close).performClick()
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun theAppOpenAdIsTriedAtTheStartFindsNoFillAndTheLauncherScreenShows() {
        // Clears earlier logs so the AppOpenAd line checked below can only come from this launch.
        ShadowLog.clear()
        // Robolectric installs no content providers: set up the one a device starts to follow the process's lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent is the one a device uses to start the app, so MainActivity is opened
        // as at a fresh start.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = open(Robolectric.buildActivity(MainActivity::class.java, launcher)).get()
        assertFalse(main.isFinishing)
        // The ad fails to load and logs under the AppOpenAd tag, yet the main screen stays open.
        assertTrue(ShadowLog.getLogsForTag("AppOpenAd").any { it.msg.startsWith("Ad Failed To Load") })
    }
}
