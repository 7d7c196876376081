package com.ixbeno.ui.coin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.feature.FeatureActivity
import com.ixbeno.utils.CoinManager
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

    private val screens = mutableListOf<ActivityController<out AppCompatActivity>>()
    private lateinit var user: UserRecord

    /** A new user signed in through the app's own e-mail sign-in. */
    @Before
    fun signIn() {
        UserService.logout()
        user = Backend.newUser()
        EmailLoginRequest(RuntimeEnvironment.getApplication(), user.email, "secret12", "0").request().subscribe()
        Backend.idle()
    }

    @After
    fun closeScreens() = screens.forEach {
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state != Lifecycle.State.DESTROYED) it.destroy()
    }

    private fun <T : AppCompatActivity> open(controller: ActivityController<T>) =
        controller.setup().also { screens.add(it); Backend.idle() }

    /** The screen [from] started last, which must be [type]. */
    private fun <T : AppCompatActivity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(Robolectric.buildActivity(type, intent)).get()
    }

    /** The me tab, with its row [row] tapped. */
    private fun fromMeTab(row: Int): MainActivity {
        val main = open(Robolectric.buildActivity(MainActivity::class.java)).get()
        main.findViewById<View>(row).performClick()
        Backend.idle()
        return main
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aFeatureBoughtWithCoinsLowersTheBalanceOnTheServerAndShowsItsTimeLeft() {
        user.coins = 120
        val feature = next(fromMeTab(ViewIds.feature), FeatureActivity::class.java)
        assertEquals("Featured for 1 hour", text(feature, ViewIds.featureBoost0))
        assertEquals("100 coins", text(feature, ViewIds.featureCoins1))
        assertEquals(View.INVISIBLE, feature.findViewById<View>(ViewIds.priceLayout4).visibility)

        feature.findViewById<View>(ViewIds.priceLayout2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.buy).performClick()
        Backend.idle()
        assertEquals(20, user.coins)
        assertEquals("20", CoinManager.currentCoins())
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
        assertEquals("49", text(coins, ViewIds.coinNumber))
        val pack = coins.findViewById<RecyclerView>(ViewIds.recyclerView).getChildAt(1)
        assertEquals("700", pack.findViewById<TextView>(ViewIds.coin).text)
        pack.findViewById<TextView>(ViewIds.price).performClick()
        Backend.idle()
        assertTrue(coins.getString(R.string.no_google_play) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals(49, user.coins)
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
        assertEquals(69, user.coins)
        assertEquals("69", CoinManager.currentCoins())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val earned = free.supportFragmentManager.findFragmentById(R.id.ac_earn_free_coins_anim_fragment)!!.requireView() as TextView
        assertEquals("+20 coins", earned.text.toString())

        // The server pays each task once.
        task.performClick()
        Backend.idle()
        assertEquals(69, user.coins)
    }
}
