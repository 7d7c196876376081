/*
 * Shows or hides a ranking row's verification badge by verify type: INCOME and BEAUTY both show
 * the same beauty list icon, while NONE removes the badge.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.enums.VerifyType

internal class RankingVerifyBinder(private val view: View) : Function1<VerifyType, Unit> {
    override fun invoke(verifyType: VerifyType) {
        when (verifyType) {
            VerifyType.INCOME, VerifyType.BEAUTY -> {
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_user_verify).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_user_verify).setImageResource(R.mipmap.ic_beauty_list)
            }
            VerifyType.NONE -> {
                // GONE frees the badge's space, and the image resource set earlier is left as it
                // was; only its visibility changes.
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_user_verify).visibility = View.GONE
            }
        }
    }
}
