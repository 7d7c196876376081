/*
 * Drives email sign-in. A LoginClickEvent opens a LoginWindow, and each submitted pair is checked
 * as an email before an email login request is sent, with the loading flag raised before the
 * request and lowered after it. Request errors become failure toasts posted on the EventBus, and a
 * deactivated-account error opens a choice dialog instead. reduce copies each LoadingEvent into
 * the shared LoginState. Other events and mutations go to BaseViewModel.
 */
package com.ixbeno.ui.register

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.torririx.base.BaseViewModel
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.isEmail
import com.sudy.cougar.R
import com.ixbeno.dialog.LoginWindow
import com.ixbeno.dialog.createChoiceDialog
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.utils.LoginClickEvent
import com.ixbeno.utils.ex.apiMessage
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable

/** The sign-in screen: only whether a sign-in is on its way. */
class LoginState(var isLoading: Boolean = false) : IModel

class LoginViewModel : BaseViewModel<LoginState>() {
    override val initModel: LoginState = LoginState()

    /**
     * For a click, the returned stream only carries LoadingEvent values, because whatever the
     * request emits is replaced by an empty stream once the dialog is dismissed.
     */
    override fun mutate(event: IEvent): Observable<IMutation> {
        when (event) {
            is LoginClickEvent -> {
                // showAction emits a (credentials, dialog) pair for each submit, and each pair
                // starts its own validation and login.
                return LoginWindow(event.context).showAction()
                        .flatMap {
                            val dialog = it.second
                            // An address that fails isEmail never reaches the network: a toast is
                            // posted and nothing is emitted, so isLoading is left as it was and
                            // the dialog is not dismissed here.
                            if (it.first.email.isEmail) {
                                // concat subscribes in order, so LoadingEvent(false) is emitted
                                // only after the request stream completes.
                                Observable.concat(
                                        RxUtils.just<IMutation>(LoadingEvent(true)),
                                        EmailLoginRequest(event.context, it.first.email, it.first.password, "0")
                                                .request()
                                                .loading().catchError { error ->
                                                    if (error is ApiThrowable) {
                                                        // Which message or dialog follows depends on the
                                                        // ApiThrowable code; errors of any other type take
                                                        // the else branch further down.
                                                        when (error.code) {
                                                            // deactivated account: after confirmation, sign in again with the reactivation flag
                                                            ApiThrowable.DEACTIVATE_USER -> {
                                                                // This dialog's stream is subscribed on its own, so
                                                                // the retry with "1" runs apart from the concat
                                                                // stream: its result produces no mutations here and
                                                                // does not dismiss the login dialog.
                                                                event.context.createChoiceDialog(R.string.reactivate_account, R.string.sign_in_will_reactivate)
                                                                        .filter { it == DialogAction.POSITIVE }
                                                                        .flatMap { _ ->
                                                                            EmailLoginRequest(event.context, it.first.email, it.first.password, "1")
                                                                                    .request()
                                                                                    .loading()
                                                                                    .catchError()
                                                                        }
                                                                        .subscribe()
                                                            }
                                                            // For an unknown email, the local string resource is
                                                            // shown instead of the server's message.
                                                            ApiThrowable.EMAIL_NOT_EXIST -> EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.err_email_not_exist)))
                                                            else -> EventBus.post(ShowFailedToast(error.apiMessage))
                                                        }
                                                    } else {
                                                        // Errors that are not ApiThrowable still go through
                                                        // the apiMessage extension for their toast text.
                                                        EventBus.post(ShowFailedToast(error.apiMessage))
                                                    }
                                                }
                                                .flatMap {
                                                    // Every item the request emits dismisses the dialog
                                                    // and is then dropped, so a successful login reaches
                                                    // reduce only as the surrounding LoadingEvents.
                                                    dialog.dismiss()
                                                    Observable.empty<IMutation>()
                                                },
                                        RxUtils.just(LoadingEvent(false))
                                )
                            } else {
                                EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.email_format_incorrect)))
                                // The empty stream completes at once, while flatMap keeps
                                // listening, so the user can submit again from the same window.
                                Observable.empty()
                            }
                        }
            }
            else -> {
                // Events other than LoginClickEvent are left to the base view model.
                return super.mutate(event)
            }
        }
    }

    /**
     * The state object is changed in place and the same instance is returned. Only LoadingEvent is
     * handled here.
     */
    override fun reduce(model: LoginState, mutation: IMutation): LoginState {
        when (mutation) {
            is LoadingEvent -> {
                with(model) {
                    // isLoading follows the last LoadingEvent seen: true as the request starts,
                    // false once it completes.
                    isLoading = mutation.isLoading
                }
            }
        }
        // The base reducer still sees every mutation, but its return value is ignored and this
        // same instance is returned.
        super.reduce(model, mutation)
        return model
    }
}
