/*
 * Resets the comment input by emptying the edit field and restoring the tap-a-comment hint.
 */
package com.ixbeno.ui.common

import android.widget.EditText

import com.sudy.cougar.R
import com.torririx.base.util.ex.ResourceUtils.getString as getStringRes

class ClearCommentInput(private val activity: UserProfileActivity) : Runnable {
    override fun run() {
        activity.findViewById<EditText>(R.id.edit).setText("")
        activity.findViewById<EditText>(R.id.edit).hint = getStringRes(R.string.tap_a_comment)
        // Both are cleared together, so no earlier moment or comment selection survives the reset.
        activity.momentsModel = null
        activity.commentModel = null
    }
}
