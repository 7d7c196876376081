// Stand-in for the com.adgvcxz ViewModel library: Rx helpers the project calls.
package com.adgvcxz

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject

fun Disposable.addTo(disposables: CompositeDisposable): Disposable {
    disposables.add(this)
    return this
}

fun List<Disposable>.addTo(disposables: CompositeDisposable) {
    disposables.addAll(*toTypedArray())
}

/** Sends every item of this stream to [subject] (a view model's action, for example). */
fun <T> Observable<T>.bindTo(subject: Subject<in T>): Disposable = subscribe({ subject.onNext(it) }, { it.printStackTrace() })
