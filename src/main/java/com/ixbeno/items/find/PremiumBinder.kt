/*
 * Shows the premium badge when the flag is true and removes it from layout when false.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

class PremiumBinder(private val view: View): (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        view.findViewById<ImageView>(ViewIds.premium).run {
            visibility = if (it) View.VISIBLE else View.GONE
        }
    }
}
