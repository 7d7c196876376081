/*
 * Sets the row's time label, but only for one value.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class TimeLabel(private val itemView: View) : (String) -> Unit {
    override fun invoke(value: String) {
        // Only "0" sets the text, to the one_hour string. Any other value leaves the label's
        // current text unchanged.
        if (value == "0") {
            itemView.findViewById<TextView>(R.id.time).text = ResourceUtils.getString(R.string.one_hour)
        }
    }
}
