/*
 * Extension functions on RxJava observables that tie a stream to UI events. loading posts
 * LoadingEvent show/hide events around the stream's lifetime. resultList turns each page of items
 * into recycler mutations: every item goes through transform, and the results, with an optional
 * header in front, are folded into one UpdateData. Short pages add NoMoreData, and errors are
 * printed and may be toasted using apiMessage.
 */
package com.ixbeno.utils.ex

import android.os.Handler
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.LoadingMore
import com.adgvcxz.recyclerviewmodel.NoMoreData
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.UpdateData
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ToastMessage
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.catchError
import com.ixbeno.network.ApiThrowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

// Shows the loading indicator on subscribe (after [delay] ms, unless the source has finished by then) and hides it again.
fun <T> Observable<T>.loading(delay: Int = 0): Observable<T> {
    return compose(object : ObservableTransformer<T, T> {
        override fun apply(it: Observable<T>): ObservableSource<T> {
            // Shared by the callbacks of this one apply call, so a delayed show is skipped once
            // the stream has errored, completed or been disposed; with delay 300 and completion at
            // 100 ms, nothing is shown.
            var finished = false
            return it.doOnError {
                finished = true
                LoadingEvent(false).post()
            }.doOnNext { LoadingEvent(false).post() }
                    .doOnSubscribe {
                        if (delay == 0) {
                            LoadingEvent(true).post()
                        } else {
                            // The no-argument Handler binds to the subscribing thread's Looper, so
                            // subscription must happen on a thread that has one.
                            Handler().postDelayed({
                                if (!finished) {
                                    LoadingEvent(true).post()
                                }
                            }, delay.toLong())
                        }
                    }
                    .doOnComplete {
                        finished = true
                        LoadingEvent(false).post()
                    }
                    .doOnDispose {
                        finished = true
                        LoadingEvent(false).post()
                    }
        }
    })
}

fun <T> Observable<List<T>>.resultList(includeHeader: Boolean,
                                       header: () -> Observable<out RecyclerItemViewModel<out IModel>>,
                                       transform: (T) -> Observable<out RecyclerItemViewModel<out IModel>>,
                                       showErrors: Boolean,
                                       minSize: Int): Observable<IMutation> {

    return flatMap { list ->
        val x = list.map {
            it.just().flatMap { transform(it).catchError(false) }
        }
        // Concat keeps source order and reduce folds every transformed view model into one list;
        // an empty page still yields one empty list.
        val y = Observable.concat(x).reduce(emptyList<RecyclerItemViewModel<out IModel>>(), { t1, t2 -> t1.plus(t2) }).toObservable()
        // The header, when included, becomes a one-element list placed first, so header H with
        // items a, b gives a single list [H, a', b'].
        val z = Observable.concat((if (includeHeader) header() else Observable.empty<RecyclerItemViewModel<out IModel>>()).map { listOf(it) }, y).reduce(emptyList<RecyclerItemViewModel<out IModel>>(), { t1, t2 -> t1.plus(t2) }).toObservable()
        val update = z.map(::UpdateData)
        // A page shorter than minSize means there is nothing more to load.
        if (list.isEmpty() || list.size < minSize) {
            // With minSize 20 and a page of 7 items, UpdateData is emitted and then NoMoreData.
            Observable.concat(update, NoMoreData.just())
        } else {
            update
        }
    }.doOnError {
        it.printStackTrace()
        if (showErrors) {
            ToastMessage(it.apiMessage).post()
        }
    }.startWith(if (includeHeader) Observable.empty<IMutation>() else LoadingMore.just())
}

/** The text to show for this error: its message, or none for an API error that is not shown. */
val Throwable.apiMessage: String
    get() = if (this is ApiThrowable && !isShow) "" else message ?: ""
