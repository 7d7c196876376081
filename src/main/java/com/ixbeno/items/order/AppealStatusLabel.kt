/*
 * Maps an order's appeal status code onto the row's help icon, tip text and action buttons. Code
 * "0" only hides the help icon. Any other code shows the icon and tip and hides pay, cancel and
 * chat, and codes "1" to "3" also choose the tip text.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class AppealStatusLabel(private val itemView: View) : (String) -> Unit {
    override fun invoke(status: String) {
        // For "0" only orderHelp is changed, so the tip and the buttons stay as the order-status
        // binding in ItemOrderView left them.
        if (status == "0") {
            itemView.findViewById<ImageView>(R.id.orderHelp).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.orderHelp).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.pay).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.chat).visibility = View.GONE
        }
        // A nonzero code outside "1" to "3" makes the tip visible but leaves its text unchanged.
        when (status) {
            "1" -> {
                itemView.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.appeal_approved)
            }
            "2" -> {
                itemView.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.appeal_not_approved)
            }
            "3" -> {
                itemView.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.appeal_review)
            }
        }
    }
}
