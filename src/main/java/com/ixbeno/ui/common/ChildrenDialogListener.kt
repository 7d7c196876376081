/*
 * Sends the picked item's displayed text, not its position, to the view model as
 * SetChildrenAction.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.utils.SetChildrenAction

class ChildrenDialogListener(private val activity: AddInfoActivity) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        activity.viewModel.action.onNext(SetChildrenAction(text.toString()))
    }
}
