package com.ixbeno.ui.appeal

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.AppealOrder
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.ex.loading
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import org.jetbrains.anko.startActivity

/**
 * Files an appeal on a companion order: the user writes what went wrong and the server reviews
 * it; the order list, fetched again, then shows the order as appealed.
 */
class AppealActivity : EmptyActivity() {

    companion object {
        /** type "0": the order is confirmed; "1": it is finished. */
        fun start(context: Context, type: String, orderId: String) =
            context.startActivity<AppealActivity>("data" to type, "data1" to orderId)
    }

    override val layoutId = R.layout.activity_appeal

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.appeal)
        findViewById<TextView>(R.id.tip).setText(if (UserService.isTypeD()) R.string.appeal_tip_daddy else R.string.appeal_tip_baby)
        val content = findViewById<EditText>(R.id.content)
        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (content.text.isBlank()) {
                ShowFailedToast(R.string.appeal_reason_empty.string).post()
                return@setOnClickListener
            }
            AppealOrder(intent.getStringExtra("data1") ?: "", intent.getStringExtra("data") ?: "", content.text.toString().trim())
                .request()
                .flatMap { OrderCache.refreshCompanionList(true) }
                .loading()
                .catchError()
                .subscribe { finish() }
                .addTo(disposables)
        }
    }
}
