/*
 * Collects the add-info form's picks and saves them. Every event except SaveInfoAction is wrapped
 * as a Picked mutation, and reduce copies its value into the shared model by event type.
 * SaveInfoAction reads the current model and overlays the ten picked fields on an UpdateInfo built
 * from the cached profile. Only a value emitted by that request becomes Saved, which reduce turns
 * into finish = true.
 */
package com.ixbeno.ui.common

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.content.request.UpdateInfo
import com.ixbeno.utils.SaveInfoAction
import com.ixbeno.utils.SetBodyTypeAction
import com.ixbeno.utils.SetChildrenAction
import com.ixbeno.utils.SetDrinkingAction
import com.ixbeno.utils.SetEthnicityAction
import com.ixbeno.utils.SetEyeColorAction
import com.ixbeno.utils.SetHairColorAction
import com.ixbeno.utils.SetHeight
import com.ixbeno.utils.SetLiveAction
import com.ixbeno.utils.SetLookingForAction
import com.ixbeno.utils.SetSmokingAction
import com.sudy.cougar.R
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.stringArray
import io.reactivex.Observable

/** The add-info form: the picked values (server codes; height as shown) and whether it is done. */
class AddInfoAction(
    var children: String = "",
    var height: String = "",
    var ethnicity: String = "",
    var liveStatus: String = "",
    var lookingFor: String = "",
    var bodyType: String = "",
    var hairColor: String = "",
    var eyeColor: String = "",
    var drinking: String = "",
    var smoking: String = "",
    var finish: Boolean = false
) : IModel

/**
 * Each picker sets one value; SaveInfoAction sends them with the rest of the signed-in user's
 * profile, and the form finishes once the server took them (a failed save keeps it open).
 */
class AddInfoViewModel : AFViewModel<AddInfoAction>() {

    override val initModel = AddInfoAction()

    private class Picked(val event: IEvent) : IMutation

    private object Saved : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event === SaveInfoAction) save() else Observable.just(Picked(event))

    private fun save(): Observable<IMutation> {
        // With no cached profile the save emits nothing, so nothing is sent and finish stays
        // false.
        val (profile, detail) = UserService.getProfile() ?: return Observable.empty()
        val m = currentModel()
        // copy keeps every other field that UpdateInfo filled from the profile and replaces only
        // the picked ones; empty strings for unpicked values are sent as they are.
        return UpdateInfo(profile, detail).copy(
            children_count = m.children, height = m.height, ethnicity = m.ethnicity,
            live_status = m.liveStatus, looking_for = m.lookingFor, body_type = m.bodyType,
            hair_color = m.hairColor, eye_color = m.eyeColor, drinking = m.drinking, smoking = m.smoking
        ).request().catchError().map { Saved }
    }

    override fun reduce(model: AddInfoAction, mutation: IMutation): AddInfoAction {
        // Any mutation that is not Picked gives a null event, which matches no branch; Picked
        // events of other types also leave the model as it was.
        when (val event = (mutation as? Picked)?.event) {
            is SetChildrenAction -> model.children = event.children
            // The picker sends the row; the value is the row's text.
            is SetHeight -> model.height = R.array.height_arr.stringArray[event.height]
            is SetEthnicityAction -> model.ethnicity = event.ethnicity
            is SetLiveAction -> model.liveStatus = event.live
            is SetLookingForAction -> model.lookingFor = event.lookingFor
            is SetBodyTypeAction -> model.bodyType = event.bodyType
            is SetHairColorAction -> model.hairColor = event.hairColor
            is SetEyeColorAction -> model.eyeColor = event.eyeColor
            is SetDrinkingAction -> model.drinking = event.drinking
            is SetSmokingAction -> model.smoking = event.smoking
        }
        // Saved is an object, so an identity check is enough to recognise it.
        if (mutation === Saved) model.finish = true
        // The model is changed in place and the same instance is returned.
        return model
    }
}
