package com.ixbeno.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixbeno.UserService
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.find.FindFragment
import com.ixbeno.ui.find.moments.MomentsStoryFragment
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.ui.tapit.TapitFragment
import com.ixbeno.ui.message.MessageFragment
import com.ixbeno.ui.register.LoginActivity
import com.ixbeno.utils.pay.PaymentHelper
import com.sudy.cougar.R
import org.jetbrains.anko.startActivity

/**
 * The main screen of a signed-in user: a bar of tabs (0 tap it, 1 find, 2 messages, 3 moments,
 * 4 me) over the shown tab's fragment. Signed out, it hands over to the login screen.
 */
class MainActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_main

    /** The tabs in the build, by their index: a title and how to make the fragment. */
    private val tabs = sortedMapOf<Int, Pair<Int, () -> Fragment>>(
        TAP_IT to (R.string.tab_tap_it to { TapitFragment() }),
        FIND to (R.string.tab_find to { FindFragment() }),
        MESSAGES to (R.string.tab_messages to { MessageFragment() }),
        MOMENTS to (R.string.tab_moments to { MomentsStoryFragment() }),
        ME to (R.string.tab_me to { MeFragment() }),
    )

    /** The main bar, found before any tab is shown (the moments tab has a tabLayout of its own). */
    private lateinit var bar: TabLayout

    override fun initView(savedInstanceState: Bundle?) {
        if (UserService.getUser() == null) {
            startActivity<LoginActivity>()
            finish()
            return
        }
        // A session begins here: at the start with a stored user, and after a sign-in or sign-up.
        UserService.reloadSession()
        // Store purchases are followed from here on, wherever they start.
        PaymentHelper.init(this)
        bar = findViewById(R.id.tabLayout)
        tabs.forEach { (index, tab) -> bar.addTab(bar.newTab().setText(tab.first).setTag(index), false) }
        bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.tag as Int)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        select(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!isFinishing) select(intent)
    }

    /** The tab the intent asks for; a tab not in the build yet gives the first one. */
    private fun select(intent: Intent) {
        val index = intent.getIntExtra(TAB, ME).takeIf { it in tabs } ?: tabs.firstKey()
        (0 until bar.tabCount).map { bar.getTabAt(it)!! }.first { it.tag == index }.select()
    }

    private fun show(index: Int) {
        val tag = "tab$index"
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it.tag != tag }.forEach { transaction.hide(it) }
        val fragment = manager.findFragmentByTag(tag)
        if (fragment == null) transaction.add(R.id.container, tabs.getValue(index).second(), tag) else transaction.show(fragment)
        transaction.commitNowAllowingStateLoss()
    }

    companion object {
        const val TAP_IT = 0
        const val FIND = 1
        const val MESSAGES = 2
        const val MOMENTS = 3
        const val ME = 4
        private const val TAB = "tab"

        fun start(context: Context, tabIndex: Int) {
            context.startActivity(Intent(context, MainActivity::class.java)
                .putExtra(TAB, tabIndex)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
