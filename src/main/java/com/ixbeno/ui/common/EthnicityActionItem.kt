/*
 * Configures the ethnicity row's click entry: the row layout becomes the click source, and each
 * click runs EthnicityDialogAction to show the picker.
 */
package com.ixbeno.ui.common

import android.view.View
import android.widget.LinearLayout
import com.adgvcxz.ActionItem
import com.ixbeno.ViewIds

class EthnicityActionItem(private val activity: AddInfoActivity) : (ActionItem<Unit, View>) -> Unit {

    override fun invoke(builder: ActionItem<Unit, View>) {
        builder.apply {
            view = activity.findViewById<LinearLayout>(ViewIds.ethnicityLayout)
            action(EthnicityDialogAction(activity))
        }
    }
}
