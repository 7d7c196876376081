package com.torririx.picker

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The picker's own event bus: its selection, loading and result events stay among the picker's
 * screens and never reach the app's screens listening on the app bus.
 */
object PickerRxBus {

    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun <T> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)
}
