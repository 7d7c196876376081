package com.ixbeno.ui.feature

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.content.request.BuyFeature
import com.ixbeno.content.request.GetFeaturePriceList
import com.ixbeno.content.response.FeaturePrice
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.utils.RefreshEvent3
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** The feature prices, and the time left of a bought feature (all zero when none runs). */
class FeatureModel(
    var progress: Boolean = false,
    var prices: List<FeaturePrice> = emptyList(),
    var day: Int = 0,
    var hour: Int = 0,
    var mins: Int = 0,
    var seconds: Int = 0
) : IModel

sealed class FeatureEvent : IEvent {
    object OnCreate : FeatureEvent()
}

/** Buy the feature with this id. */
class BuyFeatureAction(val featureId: String) : IEvent

/**
 * OnCreate loads the prices and counts down the feature time in the state info
 * (feature_expiry_date, in seconds); a purchase goes through FeatureInfoConsumer, whose
 * RefreshEvent3 starts the count again from the new state.
 */
class FeatureViewModel : AFViewModel<FeatureModel>() {

    override val initModel = FeatureModel()

    private class Progress(val on: Boolean) : IMutation
    private class Prices(val list: List<FeaturePrice>) : IMutation
    private class TimeLeft(val seconds: Long) : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        is FeatureEvent.OnCreate -> BaseListRequest(GetFeaturePriceList()).requestList(true).catchError()
            .map<IMutation> { Prices(it) }
            .startWith(Progress(true)).concatWith(Observable.just(Progress(false)))
        is BuyFeatureAction -> BuyFeature(event.featureId).request().doOnNext(FeatureInfoConsumer.instance)
            .catchError().ignoreElements().toObservable<IMutation>()
            .startWith(Progress(true)).concatWith(Observable.just(Progress(false)))
        else -> Observable.empty()
    }

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = Observable.merge(
        mutation,
        RefreshEvent3::class.java.toObservable().map { Unit }.startWith(Unit).switchMap { countdown() })

    /** The state's feature end, then one tick a second until it is reached. */
    private fun countdown(): Observable<IMutation> = UserService.requestStateInfo().catchError()
        .map { (it.feature_expiry_date.toLongOrNull() ?: 0L) * 1000L }
        .switchMap { end ->
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .map<IMutation> { TimeLeft(((end - System.currentTimeMillis()) / 1000L).coerceAtLeast(0)) }
                .takeUntil { (it as TimeLeft).seconds == 0L }
        }

    override fun reduce(model: FeatureModel, mutation: IMutation): FeatureModel = when (mutation) {
        is Progress -> FeatureModel(mutation.on, model.prices, model.day, model.hour, model.mins, model.seconds)
        is Prices -> FeatureModel(model.progress, mutation.list, model.day, model.hour, model.mins, model.seconds)
        is TimeLeft -> mutation.seconds.toInt().let {
            FeatureModel(model.progress, model.prices, it / 86400, it % 86400 / 3600, it % 3600 / 60, it % 60)
        }
        else -> model
    }
}
