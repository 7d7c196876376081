package com.ixbeno.ui.me

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.ixbeno.content.request.UpdateInfo
import com.ixbeno.dateFormat
import com.ixbeno.utils.SetLanguage
import com.ixbeno.utils.SaveDescriptionEvent
import com.ixbeno.utils.SaveGreetingEvent
import com.ixbeno.utils.SaveIdealDateEvent
import com.ixbeno.utils.SaveNameEvent
import com.ixbeno.utils.SetOccupation
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable
import java.util.Date

/** The birthday picked in the edit screen's date dialog, in ms. */
class SetBirthday(val date: Long) : IEvent, IMutation

/**
 * The own profile being edited: the edit screen's pickers and the text editors (their results come
 * over the bus) change a copy; EditProfileActivity saves it when it differs from the start.
 */
class ProfileViewModel(override val initModel: UpdateInfo) : AFViewModel<UpdateInfo>() {

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is IMutation) Observable.just(event) else Observable.empty()

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = Observable.mergeArray(
        mutation, SaveNameEvent::class.java.toObservable(), SaveGreetingEvent::class.java.toObservable(),
        SaveDescriptionEvent::class.java.toObservable(), SaveIdealDateEvent::class.java.toObservable(),
        SetOccupation::class.java.toObservable(), SetLanguage::class.java.toObservable()
    )

    override fun reduce(model: UpdateInfo, mutation: IMutation): UpdateInfo = when (mutation) {
        is SetBirthday -> model.copy(birthday = dateFormat.format(Date(mutation.date)))
        is SaveNameEvent -> model.copy(realname = mutation.name)
        is SaveGreetingEvent -> model.copy(greeting_words = mutation.greeting)
        is SaveDescriptionEvent -> model.copy(signature = mutation.description)
        is SaveIdealDateEvent -> model.copy(ideal_date = mutation.idealDate)
        is SetOccupation -> model.copy(occupation = mutation.occupation)
        is SetLanguage -> model.copy(language = mutation.language)
        else -> model
    }
}
