/*
 * Shows the super-like caption when invoked with true and removes it from layout with GONE when
 * invoked with false.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class SuperLikeVisibilityBinder(private val itemView: View): (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        itemView.findViewById<TextView>(ViewIds.superLikeContent).visibility = if (show) {
            View.VISIBLE
        }else {
            View.GONE
        }
    }
}
