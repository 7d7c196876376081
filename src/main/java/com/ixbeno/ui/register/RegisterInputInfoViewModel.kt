package com.ixbeno.ui.register

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.utils.LongValueEvent
import com.ixbeno.utils.NextActivityEvent
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetAvatar
import com.ixbeno.utils.SetGreetingWords
import com.ixbeno.utils.SetIndex
import com.ixbeno.utils.SetUsername
import com.ixbeno.utils.ex.loading
import com.torririx.base.BaseViewModel
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable

/**
 * The sign-up form, one step at a time (filledFieldCount: 0 birthday, 1 location, 2 name,
 * 3 greeting words, 4 photo); Next is enabled (complete) once the step shown has its value.
 */
class RegisterInputInfoViewModel : BaseViewModel<RegisterInputInfoModel>() {
    override val initModel = RegisterInputInfoModel()

    // The place comes back from ChooseAddressActivity over the event bus.
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> =
        Observable.merge(event, SetAddressValue::class.java.toObservable())

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        // A signed-in user's finished form becomes the profile of that account.
        is NextActivityEvent -> sendDraft(UserService.getUser()?.email ?: "", "").loading().catchError()
            .flatMap { event.context.onLoginSuccess(); Observable.empty<IMutation>() }
        // The form's other events are their own mutations.
        is IMutation -> Observable.just<IMutation>(event)
        else -> super.mutate(event)
    }

    override fun reduce(model: RegisterInputInfoModel, mutation: IMutation): RegisterInputInfoModel {
        when (mutation) {
            is LongValueEvent -> model.birthday = mutation.value
            is SetAddressValue -> {
                model.country = mutation.value.country
                model.state = mutation.value.state
                model.city = mutation.value.city
            }
            is SetUsername -> model.username = mutation.username
            is SetGreetingWords -> model.greetingWords = mutation.greetingWords
            is SetAvatar -> model.avatar = mutation.path
            is SetIndex -> model.filledFieldCount = mutation.index
        }
        model.complete = when (model.filledFieldCount) {
            0 -> model.birthday > Long.MIN_VALUE
            1 -> model.country.isNotEmpty()
            2 -> model.username.isNotBlank()
            3 -> model.greetingWords.isNotBlank()
            else -> model.avatar.isNotEmpty()
        }
        return model
    }
}
