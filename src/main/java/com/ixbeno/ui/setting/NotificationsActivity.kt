/*
 * Shows the user's three notification switches with the server's values and saves them back on
 * each change. Loading sets them in the order new message, new like, new visitor, and only then
 * attaches the listeners. save sends all three at once as "1" or "0".
 */
package com.ixbeno.ui.setting

import android.os.Bundle
import android.widget.CompoundButton
import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.request.GetNotificationSettings
import com.ixbeno.content.request.UpdateNotificationSettings
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity

/** Which events the phone is told of; each switch is saved on the server when it changes. */
class NotificationsActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId = R.layout.ac_notifications

    override val viewModel = ActivityViewModel()

    /**
     * The order must match the server fields zipped with it in initView and the argument order in
     * save.
     */
    private val switches by lazy { listOf(R.id.newMessage, R.id.newLike, R.id.newVisitor).map { findViewById<CompoundButton>(it) } }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.notifications.string
        // A value other than "1" shows the switch off; if the request fails, no listeners are
        // attached, so changes are not saved.
        GetNotificationSettings().request().catchError().subscribe { settings ->
            listOf(settings.new_message, settings.new_like, settings.new_visitor).zip(switches).forEach { (on, switch) -> switch.isChecked = on == "1" }
            // Listening starts after the server's values are shown, so showing them saves nothing.
            switches.forEach { it.setOnCheckedChangeListener { _, _ -> save() } }
        }.addTo(disposables)
    }

    private fun save() {
        val on = switches.map { if (it.isChecked) "1" else "0" }
        // All three values go on every change; message on, like off, visitor on gives "1", "0",
        // "1".
        UpdateNotificationSettings(on[0], on[1], on[2]).request().catchError().subscribe().addTo(disposables)
    }
}
