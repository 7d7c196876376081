/*
 * Each call copies the received date string unchanged into the item's date TextView.
 */
package com.ixbeno.items.withdraw

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class BindDateLambda(private val view: View) : (String) -> Unit {
    override fun invoke(it: String) {
        view.findViewById<TextView>(ViewIds.date).text = it
    }
}
