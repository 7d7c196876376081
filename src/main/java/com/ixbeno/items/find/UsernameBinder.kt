/*
 * Writes the given string unchanged into the row's username text view.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

class UsernameBinder(private val view: View): (String) -> Unit {
    override fun invoke(it: String) {
        view.findViewById<TextView>(ViewIds.username).text = it
    }
}
