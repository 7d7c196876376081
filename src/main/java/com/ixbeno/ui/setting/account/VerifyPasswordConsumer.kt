package com.ixbeno.ui.setting.account

import com.ixbeno.content.response.Success
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

/** The password is right: the user goes on to choose the reasons for leaving. */
class VerifyPasswordConsumer(private val activity: DeleteAccountActivity) : Consumer<Success> {
    override fun accept(success: Success) {
        activity.startActivity<DeactivateAccountActivity>()
    }
}
