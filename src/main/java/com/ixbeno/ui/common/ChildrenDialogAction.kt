/*
 * Shows a titled dialog listing children_arr; tapping an item hands it to ChildrenDialogListener,
 * which updates the view model.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.sudy.cougar.R

class ChildrenDialogAction(private val activity: AddInfoActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        MaterialDialog(activity).apply {
            title(R.string.children)
            listItems(R.array.children_arr,
                    selection = ChildrenDialogListener(activity))
        }.show()
    }
}
