/*
 * Handler for a choice in a user menu: index 1 opens the report screen for this user, and any
 * other index asks for confirmation before blocking.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.sudy.cougar.R
import com.ixbeno.ui.report.ReportActivity
import com.torririx.base.util.ex.ResourceUtils.getString as getStringRes

class ReportOrBlockChoice(private val activity: UserProfileActivity) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        // Only index 1 reports, so index 0 and any other value fall through to the block dialog.
        if (index == 1) {
            ReportActivity.start(activity, "user", activity.userId)
        } else {
            val dialog = MaterialDialog(activity)
            // The title inserts the profile's realname into the block_user format string.
            dialog.title(null, String.format(activity.getString(R.string.block_user), activity.model.first.realname))
            dialog.message(null, getStringRes(R.string.block_user_content_1) + getStringRes(R.string.block_user_content_2))
            // Blocking happens only when Yes is tapped, through BlockUserConfirm.
            dialog.positiveButton(R.string.yes, click = BlockUserConfirm(activity))
            dialog.negativeButton(R.string.cancel)
            dialog.show()
        }
    }
}
