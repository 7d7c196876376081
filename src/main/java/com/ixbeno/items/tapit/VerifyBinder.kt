/*
 * Shows the verification badge for INCOME or BEAUTY, both with the same beauty-verify icon, and
 * hides it for NONE.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.enums.VerifyType

internal class VerifyBinder(private val itemView: View): (VerifyType) -> Unit {
    override fun invoke(verifyType: VerifyType) {
        // Any other VerifyType falls into the empty else branch, which leaves the badge's
        // visibility and image as the previous bind set them.
        when (verifyType) {
            VerifyType.INCOME, VerifyType.BEAUTY -> {
                itemView.findViewById<ImageView>(ViewIds.isVerify).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ViewIds.isVerify).setImageResource(R.mipmap.ic_hot_user_beauty_verify)
            }
            VerifyType.NONE -> {
                itemView.findViewById<ImageView>(ViewIds.isVerify).visibility = View.GONE
            }
            else -> {}
        }
    }
}
