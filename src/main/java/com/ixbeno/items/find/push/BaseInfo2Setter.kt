/*
 * Shows the second user's info text after dropping one trailing " / " separator, so "28 / 170cm /
 * " becomes "28 / 170cm".
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class BaseInfo2Setter(private val withView: View) : (String) -> Unit {

    override fun invoke(add: String) {
        withView.findViewById<TextView>(ViewIds.baseInfo2).text = add.removeSuffix(" / ")
    }
}
