/*
 * Turns a dialog action into a request that abandons the user's income verification, adding a
 * loading indicator and the shared error handling to the resulting stream.
 */
package com.ixbeno.ui.verify

import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.catchError
import com.ixbeno.content.request.AbandonIncomeVerify
import com.ixbeno.content.response.Success
import com.ixbeno.utils.ex.loading
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object  AbandonVerifyMapper : Function<DialogAction, ObservableSource<Success>>{
    override fun apply(t: DialogAction): ObservableSource<Success> {
        return AbandonIncomeVerify().request().loading().catchError()
    }

}
