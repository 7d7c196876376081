/*
 * Shows the order id after a label.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class OrderIdLabel(private val itemView: View) : (String) -> Unit {
    override fun invoke(value: String) {
        // For example, id "A12" becomes the order_id text followed by ":A12", with no space after
        // the colon.
        itemView.findViewById<TextView>(R.id.orderId).text = ResourceUtils.getString(R.string.order_id) + ":" + value
    }

}
