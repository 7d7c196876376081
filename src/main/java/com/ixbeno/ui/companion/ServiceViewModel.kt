/*
 * Loads the companion price list and tracks which prices are chosen. Init requests the list and
 * splits it by type into text, voice and video. CheckPrice and UnselectService arrive over the bus
 * through transformMutation, and reduce flips the checked flags in place.
 */
package com.ixbeno.ui.companion

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.content.response.Service
import com.ixbeno.network.request.ServicePriceRequest
import com.ixbeno.utils.Init
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable

/** The prices a companion can offer, by kind; `checked` marks the chosen ones. */
class ServiceModel(var text: List<Service> = emptyList(), var voice: List<Service> = emptyList(), var video: List<Service> = emptyList()) : IModel

/** Loads the prices (Init), then follows the choices made on the screen (CheckPrice, UnselectService). */
class ServiceViewModel : AFViewModel<ServiceModel>() {

    override val initModel = ServiceModel()

    private class Prices(val list: List<Service>) : IMutation

    /**
     * CompanionVoiceEvent is posted when the price stream completes.
     */
    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is Init) ServicePriceRequest().requestList(true).catchError()
            .map<IMutation> { Prices(it) }.doOnComplete { CompanionVoiceEvent.post() }
        else Observable.empty()

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = Observable.merge(
        mutation, CheckPrice::class.java.toObservable(), UnselectService::class.java.toObservable())

    /**
     * CheckPrice finds the first kind that holds the price and sets checked only on it within that
     * kind. For example, checking a voice price unchecks the other voice prices and leaves text
     * and video alone. UnselectService uses its type as the index 0–2: an out-of-range number does
     * nothing, and a non-numeric type throws in toInt.
     */
    override fun reduce(model: ServiceModel, mutation: IMutation): ServiceModel {
        when (mutation) {
            is Prices -> {
                // Prices whose type is not "0", "1" or "2" are dropped.
                model.text = mutation.list.filter { it.type == "0" }
                model.voice = mutation.list.filter { it.type == "1" }
                model.video = mutation.list.filter { it.type == "2" }
            }
            is CheckPrice -> listOf(model.text, model.voice, model.video).find { kind -> kind.any { it.price_id == mutation.priceId } }
                ?.forEach { it.checked = it.price_id == mutation.priceId }
            is UnselectService -> listOf(model.text, model.voice, model.video).getOrNull(mutation.type.toInt())?.forEach { it.checked = false }
        }
        return model
    }
}
