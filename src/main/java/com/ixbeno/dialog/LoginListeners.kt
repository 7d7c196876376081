package com.ixbeno.dialog

import android.app.Activity
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.ui.register.InputEmailActivity
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity

/** Closes the sign-in sheet. */
class CloseClickListener(private val dialog: MaterialDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}

/** Opens the forgotten-password flow: the e-mail to send the code to first. */
class ForgotClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.startActivity<InputEmailActivity>()
}

/** Ends the sheet's subscriptions once it is gone. */
class DialogDismissListener(private val disposables: CompositeDisposable) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) = disposables.dispose()
}
