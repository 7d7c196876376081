/*
 * Shows a titled dialog listing ethnicity_arr; tapping an item hands its position to
 * EthnicityDialogListener, which updates the view model.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.sudy.cougar.R

class EthnicityDialogAction(private val activity: AddInfoActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        MaterialDialog(activity).apply {
            title(R.string.ethnicity)
            listItems(R.array.ethnicity_arr,
                    selection = EthnicityDialogListener(activity))
        }.show()
    }
}
