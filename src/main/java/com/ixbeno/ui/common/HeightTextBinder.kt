/*
 * Writes the height value from the view model into its TextView; only changed values arrive here.
 */
package com.ixbeno.ui.common

import android.widget.TextView
import com.ixbeno.ViewIds

class HeightTextBinder(private val activity: AddInfoActivity) : (String) -> Unit {

    override fun invoke(text: String) {
        activity.findViewById<TextView>(ViewIds.height).text = text
    }
}
