package com.ixbeno.ui.register

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.content.request.Register
import com.ixbeno.content.response.User
import com.ixbeno.network.upload
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.PasswordInputEvent
import com.ixbeno.utils.SetEmail
import com.ixbeno.utils.SubmitRegisterEvent
import com.ixbeno.utils.ex.loading
import com.sudy.cougar.R
import com.torririx.base.BaseViewModel
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.isEmail
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import io.reactivex.Observable
import java.io.File

/** The e-mail and password the new account signs in with. */
class RegisterState(var email: String = "", var password: String = "") : IModel

class RegisterViewModel : BaseViewModel<RegisterState>() {
    override val initModel = RegisterState()

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        // SetEmail and PasswordInputEvent are their own mutations.
        is IMutation -> Observable.just<IMutation>(event)
        is SubmitRegisterEvent -> submit(event)
        else -> super.mutate(event)
    }

    /** A well-formed e-mail and password are sent with the draft; the new user goes on as after a sign-in. */
    private fun submit(event: SubmitRegisterEvent): Observable<IMutation> {
        val model = currentModel()
        val problem = when {
            !model.email.isEmail -> R.string.email_format_incorrect
            model.password.length !in 6..20 -> R.string.error_password_length
            else -> return sendDraft(model.email, model.password).loading().catchError()
                .flatMap { event.context.onLoginSuccess(); Observable.empty<IMutation>() }
        }
        ShowFailedToast(problem.string).post()
        return Observable.empty()
    }

    override fun reduce(model: RegisterState, mutation: IMutation): RegisterState {
        when (mutation) {
            is SetEmail -> model.email = mutation.email
            is PasswordInputEvent -> model.password = mutation.password
        }
        return model
    }
}

/**
 * Sends the sign-up draft (with its photo, when one was picked) as the account of [email]. The
 * user in the reply is signed in as an e-mail sign-in does (UserUpdatedEvent follows), and the
 * draft is done with.
 */
fun sendDraft(email: String, password: String): Observable<User> =
    Register(email, password, AppInitializer.profile)
        .upload("img[]", listOfNotNull(File(AppInitializer.profile.avatar).takeIf { it.isFile }))
        .doOnNext {
            if (UserService.acceptUser(it) && password.isNotEmpty()) UserService.savePassword(password)
            AppInitializer.reset()
        }
