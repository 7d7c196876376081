/*
 * Shows a titled dialog listing height_arr; tapping an item hands it to HeightDialogListener,
 * which updates the view model.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.sudy.cougar.R

class HeightDialogAction(private val activity: AddInfoActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        MaterialDialog(activity).apply {
            title(R.string.height)
            listItems(R.array.height_arr,
                    selection = HeightDialogListener(activity))
        }.show()
    }
}
