/*
 * Shows the VIP badge when the flag is true and otherwise sets it GONE, so a hidden badge takes no
 * space.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class RankingVipBinder(private val view: View) : Function1<Boolean, Unit> {
    override fun invoke(vip: Boolean) {
        view.findViewById<ImageView>(ViewIds.item_fm_hotter_user_vip).visibility = if (vip) View.VISIBLE else View.GONE
    }
}
