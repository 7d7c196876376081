/*
 * Shows recommend tips only for positive values, turning the value into text with the string
 * extension also applied to string resource ids; otherwise the view is hidden and its text left as
 * it was.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.string
import com.ixbeno.ViewIds

class RecommendTipsBinder(private val view: View): (Int) -> Unit {
    override fun invoke(it: Int) {
            if (it > 0) {
                view.findViewById<TextView>(ViewIds.recommendTips).text = it.string
            }
        if (it > 0) {
            view.findViewById<TextView>(ViewIds.recommendTips).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(ViewIds.recommendTips).visibility = View.GONE
        }
    }
}
