/*
 * Writes the translated ethnicity from the view model into its TextView; only changed values
 * arrive here.
 */
package com.ixbeno.ui.common

import android.widget.TextView
import com.ixbeno.ViewIds

class EthnicityTextBinder(private val activity: AddInfoActivity) : (String) -> Unit {

    override fun invoke(text: String) {
        activity.findViewById<TextView>(ViewIds.ethnicity).text = text
    }
}
