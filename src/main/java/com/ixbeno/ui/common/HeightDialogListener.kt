/*
 * Sends only the picked position as SetHeight; the text shown later comes from the view model's
 * height field.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.utils.SetHeight

class HeightDialogListener(private val activity: AddInfoActivity) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        activity.viewModel.action.onNext(SetHeight(index))
    }
}
