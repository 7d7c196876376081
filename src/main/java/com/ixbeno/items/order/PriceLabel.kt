/*
 * Shows the order price as a styled line.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import io.reactivex.functions.Consumer

class PriceLabel(private val itemView: View) : Consumer<String> {
    override fun accept(t: String?) {
        itemView.findViewById<TextView>(R.id.price)
                .text = buildSpannedString {
            append(ResourceUtils.getString(R.string.price) + ": ")
            // Only the amount and the coins word get color c62. For example, "80" gives the price
            // label, ": ", then "80 " followed by the coins text in that color.
            color(ResourceUtils.getColor(R.color.c62)) { append(t + " " + ResourceUtils.getString(R.string.coins)) }
        }
    }
}
