/*
 * Base for order actions that show a failure toast on any request error. When fetchAll is set, it
 * waits for OrderCache.refreshCompanionList(true) before passing the server response on.
 * ErrorHandler sits in doOnError ahead of catchError and flatMap, so only the original request's
 * errors reach it, not the refresh's.
 */
package com.ixbeno.network.request.order

import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.BaseContent
import com.ixbeno.content.IRequestModel
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.enums.BuildType
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class BaseOrderRequest<T : BaseContent>(model: IRequestModel<T>, private val fetchAll: Boolean) : BaseRequest<T>(model) {

    override val error = BuildType.errorValue()

    override fun request(): Observable<T> {
        return super.request().doOnError(ErrorHandler)
                .catchError(false)
                .flatMap {
                    if (fetchAll) {
                        // The response is emitted once for each refresh emission, and not at all
                        // if the refresh completes without emitting.
                        OrderCache.refreshCompanionList(true).map { _ ->
                            it
                        }
                    } else {
                        it.just()
                    }
                }
    }

    private object ErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t is ApiThrowable) {
                // The listed constants and "50084" share the error_chat_daddy text. Other API
                // errors show their own message, or an empty string when it is null.
                when (t.code) {
                    ApiThrowable.ME_BLOCK_THIS_USER, ApiThrowable.OTHER_BLOCK_ME, ApiThrowable.DEACTIVATE_USER,
                    ApiThrowable.PROFILE_UNENABLE, "50084" -> ShowFailedToast(R.string.error_chat_daddy.string).post()
                    else -> {
                        ShowFailedToast(t.message ?: "").post()
                    }
                }
            } else {
                ShowFailedToast(R.string.oops_no_internect.string).post()
            }
        }
    }
}
