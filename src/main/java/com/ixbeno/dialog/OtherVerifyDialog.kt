package com.ixbeno.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.rong.IMMessage
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.string
import io.rong.message.RichContentMessage

/**
 * Invites another member to get verified: income verification when [income], beauty verification
 * otherwise. The invite is a chat card with [imageUrl], whose extra "sudy_detail_invite_verify"
 * opens verification for its receiver.
 */
class OtherVerifyDialog(
    activity: Activity,
    private val userId: String,
    private val income: Boolean,
    private val imageUrl: String
) : BaseCustomDialog(activity, R.layout.dl_unlock_feature_dialog) {

    // 80% of the screen width
    override fun getDialogWidth(): Int = (ResourceUtils.getWidth() * 0.8f).toInt()

    override fun View.bindView() {
        val kind = if (income) R.string.income_verification else R.string.beauty_verification
        findViewById<TextView>(ViewIds.title).setText(R.string.invite_to_verify)
        findViewById<TextView>(ViewIds.content).setText(kind)
        findViewById<TextView>(ViewIds.premium).visibility = View.GONE
        findViewById<TextView>(ViewIds.verify).setText(R.string.invite)
        findViewById<TextView>(ViewIds.verify).setOnClickListener {
            dismiss()
            val card = RichContentMessage.obtain(R.string.invite_to_verify.string, kind.string, imageUrl)
            card.extra = "sudy_detail_invite_verify"
            IMMessage.sendMessage2(userId, card, R.string.invite_to_verify.string)
        }
        findViewById<TextView>(ViewIds.cancel).setOnClickListener { dismiss() }
    }
}
