/*
 * Sends the Translator.ethnicity entry at the picked position, ignoring the displayed text, so
 * ethnicity_arr must match that list in order.
 */
package com.ixbeno.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.utils.SetEthnicityAction
import com.ixbeno.utils.Translator

class EthnicityDialogListener(private val activity: AddInfoActivity) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        activity.viewModel.action.onNext(SetEthnicityAction(Translator.ethnicity[index]))
    }
}
