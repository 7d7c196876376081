/*
 * Renders a transaction type code into the item's type label and into the colour, sign and amount
 * of its number label. The amount comes from the view model's current count, not from the emitted
 * string.
 */
package com.ixbeno.items.withdraw

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds

internal class BindTypeLambda(private val view: View, private val viewModel: WithdrawViewModel) : (String) -> Unit {
    override fun invoke(it: String) {
        // Only "0", "1" and "2" are handled. Any other code leaves both labels as they were, which
        // in a recycled row means the previous item's text.
        when (it) {
            "0" -> {
                view.findViewById<TextView>(ViewIds.type).text = ResourceUtils.getString(R.string.income)
                view.findViewById<TextView>(ViewIds.number).setTextColor(ResourceUtils.getColor(R.color.c19))
                // For example, a count of "12.50" shows as "+$12.50". Rejected withdrawals ("2")
                // use the same plus sign and colour as income.
                view.findViewById<TextView>(ViewIds.number).text = "+$" + viewModel.currentModel().count
            }
            "1" -> {
                view.findViewById<TextView>(ViewIds.type).text = ResourceUtils.getString(R.string.withdrawal)
                view.findViewById<TextView>(ViewIds.number).setTextColor(ResourceUtils.getColor(R.color.c73))
                view.findViewById<TextView>(ViewIds.number).text = "-$" + viewModel.currentModel().count
            }
            "2" -> {
                view.findViewById<TextView>(ViewIds.type).text = ResourceUtils.getString(R.string.reject_withdrawal)
                view.findViewById<TextView>(ViewIds.number).setTextColor(ResourceUtils.getColor(R.color.c19))
                view.findViewById<TextView>(ViewIds.number).text = "+$" + viewModel.currentModel().count
            }
        }
    }
}
