/*
 * Writes the given string unchanged into the row's second base-info text view.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

class BaseInfo2Binder(private val view: View): (String) -> Unit {
    override fun invoke(it: String) {
        view.findViewById<TextView>(ViewIds.baseInfo2).text = it
    }
}
