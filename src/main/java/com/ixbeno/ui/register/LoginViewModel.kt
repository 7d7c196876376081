package com.ixbeno.ui.register

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.torririx.base.BaseViewModel
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowLoading
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.ValidationUtils
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.loading
import com.sudy.cougar.R
import com.ixbeno.dialog.LoginWindow
import com.ixbeno.dialog.createConfirmDialog
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.utils.LoginClickEvent
import com.ixbeno.utils.ex.apiMessage
import com.ixbeno.utils.ex.withLoading
import io.reactivex.Observable

class LoginViewModel : BaseViewModel<LoginState>() {
    override val initialState: LoginState = LoginState()

    override fun mutate(event: IEvent): Observable<IMutation> {
        when (event) {
            is LoginClickEvent -> {
                // showAction2 emits a (credentials, dialog) pair for each submit, and each pair
                // starts its own validation and login.
                return LoginWindow(event.context).showAction2()
                        .flatMap {
                            val dialog = it.second
                            // On a bad email format only a toast is posted and no mutation is
                            // emitted, so the dialog stays open for correction.
                            if (ValidationUtils.isEmail(it.first.email)) {
                                // concat subscribes in order, so ShowLoading(false) is emitted
                                // only after the request stream completes.
                                Observable.concat(
                                        just(ShowLoading(true)),
                                        EmailLoginRequest(event.context, it.first.email, it.first.password, "0")
                                                .request()
                                                .loading { error ->
                                                    if (error is ApiThrowable) {
                                                        // Codes other than 50049 and 50005 show the server
                                                        // message. Non-API errors in the else branch do the
                                                        // same.
                                                        when (error.code) {
                                                            // deactivated account: after confirmation, sign in again with the reactivation flag
                                                            "50049" -> {
                                                                // The retry with flag "1" is subscribed separately,
                                                                // so its result never reaches this stream or the
                                                                // dialog dismissal below.
                                                                event.context.createConfirmDialog(R.string.reactivate_account, R.string.sign_in_will_reactivate)
                                                                        .filter { it == DialogAction.POSITIVE }
                                                                        .flatMap { _ ->
                                                                            EmailLoginRequest(event.context, it.first.email, it.first.password, "1")
                                                                                    .request()
                                                                                    .withLoading()
                                                                                    .loading()
                                                                        }
                                                                        .subscribe()
                                                            }
                                                            "50005" -> EventBus.postEvent(ShowFailedToast(ResourceUtils.getString(R.string.err_email_not_exist)))
                                                            else -> EventBus.postEvent(ShowFailedToast(error.apiMessage))
                                                        }
                                                    } else {
                                                        EventBus.postEvent(ShowFailedToast(error.apiMessage))
                                                    }
                                                }
                                                .flatMap {
                                                    // The dialog closes only when the login request
                                                    // emits. The response itself produces no mutation.
                                                    dialog.dismiss()
                                                    Observable.empty<IMutation>()
                                                },
                                        just(ShowLoading(false))
                                )
                            } else {
                                EventBus.postEvent(ShowFailedToast(ResourceUtils.getString(R.string.email_format_incorrect)))
                                Observable.empty()
                            }
                        }
            }
            else -> {
                return super.mutate(event)
            }
        }
    }

    /**
     * The state object is changed in place and the same instance is returned. Only ShowLoading is
     * handled here.
     */
    override fun reduce(model: LoginState, mutation: IMutation): LoginState {
        when (mutation) {
            is ShowLoading -> {
                with(model) {
                    isLoading = mutation.isLoading
                }
            }
        }
        // Runs after the loading flag is set, so the base class sees the updated model.
        super.reduce(model, mutation)
        return model
    }
}
