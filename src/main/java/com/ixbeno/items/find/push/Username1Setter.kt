/*
 * Writes the first user's name into its text view unchanged, with no trimming or fallback.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class Username1Setter(private val withView: View) : (String) -> Unit {

    override fun invoke(add: String) {
        withView.findViewById<TextView>(ViewIds.username1).text = add
    }
}
