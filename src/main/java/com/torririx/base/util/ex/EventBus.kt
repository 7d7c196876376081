package com.torririx.base.util.ex

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * The app-wide event bus. A normal event reaches only those already listening; a sticky one is
 * also kept (the last of its class) and handed to whoever listens later with toStickObservable,
 * as the start-up events are posted before any screen listens.
 */
object EventBus {

    private val bus = PublishSubject.create<Any>().toSerialized()
    private val sticky = ConcurrentHashMap<Class<*>, Any>()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun postStick(event: Any) {
        sticky[event.javaClass] = event
        bus.onNext(event)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)

    /** The last sticky event of this type (if any), then every later one. */
    fun <T> toStickObservable(type: Class<T>): Observable<T> = Observable.defer {
        val last = sticky.values.filter { type.isInstance(it) }.map { type.cast(it)!! }
        Observable.fromIterable(last).concatWith(toObservable(type))
    }
}

fun Any.post() = EventBus.post(this)

fun Any.postStick() = EventBus.postStick(this)

fun <T> Class<T>.toObservable(): Observable<T> = EventBus.toObservable(this)
