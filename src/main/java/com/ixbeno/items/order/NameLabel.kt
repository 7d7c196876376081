/*
 * Shows the other user's name in the row, with a fallback for an empty name.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class NameLabel(private val itemView: View) : (String) -> Unit {
    override fun invoke(value: String) {
        // An empty string shows the user_deleted text. Any other value is shown as given.
        itemView.findViewById<TextView>(R.id.name).text = if (value.isEmpty()) ResourceUtils.getString(R.string.user_deleted) else value
    }

}
