/*
 * Shows the user's two mail switches with the server's values and saves them back on each change.
 * Loading sets the switches in the order newsletter, new matches, and only then attaches the
 * listeners. save sends both switches at once as "1" or "0".
 */
package com.ixbeno.ui.setting

import android.os.Bundle
import android.widget.CompoundButton
import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.request.GetEmailSubscription
import com.ixbeno.content.request.UpdateEmailSubscription
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity

/** Which mails the user gets; each switch is saved on the server when it changes. */
class EmailSubscribeActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId = R.layout.ac_email_subscribe

    override val viewModel = ActivityViewModel()

    /**
     * The order must match the server fields zipped with it in initView and the argument order in
     * save.
     */
    private val switches by lazy { listOf(R.id.newsletter, R.id.newMatches).map { findViewById<CompoundButton>(it) } }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.email_subscription.string
        // A value other than "1" shows the switch off; if the request fails, no listeners are
        // attached, so changes are not saved.
        GetEmailSubscription().request().catchError().subscribe { subscription ->
            listOf(subscription.newsletter, subscription.new_matches).zip(switches).forEach { (on, switch) -> switch.isChecked = on == "1" }
            // Listening starts after the server's values are shown, so showing them saves nothing.
            switches.forEach { it.setOnCheckedChangeListener { _, _ -> save() } }
        }.addTo(disposables)
    }

    private fun save() {
        // Both values go on every change; newsletter on and new matches off gives "1", "0".
        val on = switches.map { if (it.isChecked) "1" else "0" }
        UpdateEmailSubscription(on[0], on[1]).request().catchError().subscribe().addTo(disposables)
    }
}
