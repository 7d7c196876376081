package com.ixbeno.items.profile

import android.app.Activity
import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.utils.ex.PremiumDialogs

/** A dialog's upgrade button: offers premium, on the route set before the dialog. */
class UpgradeNoVipAction(private val context: Context) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        (context as? Activity)?.let { PremiumDialogs.showPremiumDialog(it) }
    }
}
