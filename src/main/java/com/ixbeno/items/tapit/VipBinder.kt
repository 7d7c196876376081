/*
 * Shows the VIP badge when invoked with true and removes it from layout with GONE otherwise.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class VipBinder(private val itemView: View): (Boolean) -> Unit {
    override fun invoke(isVip: Boolean) {
        itemView.findViewById<ImageView>(ViewIds.isVip).visibility = if (isVip) View.VISIBLE else View.GONE
    }
}
