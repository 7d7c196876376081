package com.ixbeno.network.base

import io.reactivex.Observable

/**
 * A source of list pages: a request list, or any other list the screens show (local data, a deck
 * kept between screens).
 */
interface BaseRequest2<T> {

    /** One page: the first when [refresh] is true (or left out), else the next. */
    fun requestList(refresh: Boolean? = true): Observable<List<T>>

    /** What is kept from the last answer, shown before the request answers. */
    fun readListFromCache(): List<T> = emptyList()

    fun loadCache(): Observable<List<T>> = Observable.fromCallable { readListFromCache() }

    /** Drops what the source holds, when its screen goes. */
    fun dispose() {}
}
