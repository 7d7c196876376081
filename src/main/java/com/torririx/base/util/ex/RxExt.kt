package com.torririx.base.util.ex

import com.torririx.base.util.ShowFailedToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.WeakHashMap

fun <T> T.just(): Observable<T> = Observable.just(this)

/** Work on the io threads, results on the main thread. */
fun <T> Observable<T>.httpScheduler(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Errors whose message the failed request showed already: catchError does not show them again. */
val shownErrors: MutableSet<Throwable> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

/**
 * An error ends the stream quietly instead of reaching the subscriber; with [showError] its
 * message is shown to the user first, unless it was shown already.
 */
fun <T> Observable<T>.catchError(showError: Boolean = true): Observable<T> = onErrorResumeNext { error: Throwable ->
    error.printStackTrace()
    if (showError && !error.message.isNullOrEmpty() && error !in shownErrors) ShowFailedToast(error.message!!).post()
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
