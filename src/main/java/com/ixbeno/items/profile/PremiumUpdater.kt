/*
 * Shows the premium badge when true and removes it from the layout with GONE when false.
 */
package com.ixbeno.items.profile

import android.view.View
import kotlinx.android.synthetic.main.item_profile_name.view.*

internal class PremiumUpdater(private val view: View) : (Boolean) -> Unit {
    override fun invoke(premium: Boolean) {
        view.premium.visibility = if (premium) View.VISIBLE else View.GONE
    }
}
