/*
 * Lists the cached sugar gifts with their coin prices and sends the one that is tapped. start
 * passes the recipient id, a male flag and a name. The flag picks the "to him" or "to her"
 * sentence, and the name fills it in. A tap sends SendSugarRequest for that row's sugar_id.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.adgvcxz.addTo
import com.ixbeno.network.request.purchase.SendSugarRequest
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.ProfileShowAnim
import com.ixbeno.utils.ex.loading
import com.sudy.cougar.R
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import org.jetbrains.anko.startActivity

/**
 * Sends a user one sugar picked from the cached catalogue; once sent, the profile behind plays its
 * sugar animation (ProfileShowAnim).
 */
class SendGiftActivity : EmptyActivity() {

    companion object {
        fun start(context: Context, userId: String, male: Boolean, name: String) {
            context.startActivity<SendGiftActivity>("data" to userId, "data1" to male, "data2" to name)
        }
    }

    override val layoutId = R.layout.activity_send_gift

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.title = R.string.send_sugar.string
        val text = if (intent.getBooleanExtra("data1", false)) R.string.send_sugar_to_him else R.string.send_sugar_to_her
        findViewById<TextView>(R.id.content).text = String.format(text.string, intent.getStringExtra("data2").orEmpty())
        // The catalogue is read once, and both the adapter rows and the click handler index into
        // this same list, so a tapped position always matches its sugar.
        val sugars = SugarRequest.readListFromCache()
        findViewById<ListView>(R.id.list).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                sugars.map { String.format(R.string.sugar_price_fm.string, it.sugar_subject, it.equal_to_coin_num) })
            // Each tap starts its own request, and the subscription joins the screen's
            // disposables.
            setOnItemClickListener { _, _, position, _ ->
                SendSugarRequest(intent.getStringExtra("data").orEmpty(), sugars[position].sugar_id).request()
                    .loading().catchError()
                    .subscribe {
                        // The animation post and finish run only when the request emits a value.
                        ProfileShowAnim("1").post()
                        finish()
                    }.addTo(disposables)
            }
        }
    }
}
