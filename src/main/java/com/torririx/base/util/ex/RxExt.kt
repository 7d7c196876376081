package com.torririx.base.util.ex

import com.torririx.base.util.ShowFailedToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> T.just(): Observable<T> = Observable.just(this)

/** Work on the io threads, results on the main thread. */
fun <T> Observable<T>.httpScheduler(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * An error ends the stream quietly instead of reaching the subscriber; with [showError] its
 * message is shown to the user first.
 */
fun <T> Observable<T>.catchError(showError: Boolean = true): Observable<T> = onErrorResumeNext { error: Throwable ->
    error.printStackTrace()
    if (showError && !error.message.isNullOrEmpty()) ShowFailedToast(error.message!!).post()
    Observable.empty()
}

object RxUtils {
    fun <T> just(value: T): Observable<T> = Observable.just(value)
}

/** An error ends the stream quietly after [onError] has handled it. */
fun <T> Observable<T>.catchError(onError: (Throwable) -> Unit): Observable<T> = onErrorResumeNext { error: Throwable ->
    onError(error)
    Observable.empty()
}
