package com.ixbeno.ui.me

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.ixbeno.content.request.UpdateInfo
import com.ixbeno.dateFormat
import com.ixbeno.utils.AddContactInfoEvent
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetLanguage
import com.ixbeno.utils.Translator
import com.sudy.cougar.R
import com.ixbeno.utils.SaveDescriptionEvent
import com.ixbeno.utils.SaveGreetingEvent
import com.ixbeno.utils.SaveIdealDateEvent
import com.ixbeno.utils.SaveNameEvent
import com.ixbeno.utils.SetOccupation
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable
import java.util.Date

/** The entry [index] of the pick list [array] (a string array), chosen on one of the edit screen's rows. */
class PickProfileItem(val array: Int, val index: Int) : IEvent, IMutation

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
        SetOccupation::class.java.toObservable(), SetLanguage::class.java.toObservable(),
        SetAddressValue::class.java.toObservable(), AddContactInfoEvent::class.java.toObservable().map(::SetContactInfo)
    )

    /** The contact infos saved on their screen; they go with the profile. */
    private class SetContactInfo(val event: AddContactInfoEvent) : IMutation

    override fun reduce(model: UpdateInfo, mutation: IMutation): UpdateInfo = when (mutation) {
        is SetBirthday -> model.copy(birthday = dateFormat.format(Date(mutation.date)))
        is SaveNameEvent -> model.copy(realname = mutation.name)
        is SaveGreetingEvent -> model.copy(greeting_words = mutation.greeting)
        is SaveDescriptionEvent -> model.copy(signature = mutation.description)
        is SaveIdealDateEvent -> model.copy(ideal_date = mutation.idealDate)
        is SetOccupation -> model.copy(occupation = mutation.occupation)
        is SetLanguage -> model.copy(language = mutation.language)
        is SetAddressValue -> model.copy(country = mutation.value.country, state = mutation.value.state, city = mutation.value.city)
        is SetContactInfo -> model.copy(contact_info = mutation.event.infos)
        is PickProfileItem -> pick(model, mutation.array, Translator.codes(mutation.array)[mutation.index])
        else -> model
    }

    /** Pick lists are kept as their English entries (the codes), each in its own field. */
    private fun pick(model: UpdateInfo, array: Int, code: String): UpdateInfo = when (array) {
        R.array.income_arr -> model.copy(net_assets = code)
        R.array.education_arr -> model.copy(education = code)
        R.array.relationship_arr -> model.copy(relationship = code)
        R.array.height_arr -> model.copy(height = code)
        R.array.body_type_arr -> model.copy(body_type = code)
        R.array.looking_for_arr -> model.copy(looking_for = code)
        R.array.eye_color_arr -> model.copy(eye_color = code)
        R.array.hair_color_arr -> model.copy(hair_color = code)
        R.array.ethnicity_arr -> model.copy(ethnicity = code)
        R.array.live_arr -> model.copy(live_status = code)
        R.array.children_arr -> model.copy(children_count = code)
        R.array.smoking_arr -> model.copy(smoking = code)
        R.array.drinking_arr -> model.copy(drinking = code)
        else -> model
    }
}
