/*
 * Shows the premium badge when the flag is true; when false it is made invisible but still takes
 * space.
 */
package com.ixbeno.items.profile

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class ProfilePremiumListener(private val itemView: View) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) { itemView.findViewById<ImageView>(ViewIds.premium).setVisibility( if (value) View.VISIBLE else View.INVISIBLE )
    }
}
