/*
 * Handles a successful deactivation by showing a success toast and then, after one second, running
 * LogoutRunnable for the activity, so the toast appears before logout starts.
 */
package com.ixbeno.ui.setting.account

import android.os.Handler
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.response.Success
import io.reactivex.functions.Consumer

class DeactivateSuccessConsumer(private val activity: DeactivateAccountActivity) : Consumer<Success> {
    override fun accept(success: Success) {
        ShowSuccessToast(R.string.deactivate_success.string).post()

        val handler = Handler()
        handler.postDelayed(
            LogoutRunnable(activity),
            1000
        )
    }
}
