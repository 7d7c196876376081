/*
 * Turns a request into a recycler list view model. On a refresh of an empty list it emits cached
 * items with the header first, then the base network load. Errors from first-page requests are
 * shown as toasts.
 */
package com.ixbeno.ui.base

import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.CacheState
import com.adgvcxz.recyclerviewmodel.LoadingMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ToastMessage
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.httpScheduler
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.base.RefreshableRequest
import com.ixbeno.utils.enums.CacheMode
import io.reactivex.Observable
import timber.log.Timber

abstract class BaseRequestListViewModel<T : BaseRequest2<M>, M>(val request: T) : BaseRecyclerViewModel<M>(request is RefreshableRequest<*> && request.supportsLoadMore()) {

    /**
     * This reads the page before init overwrites it, so the toast check uses the page the caller
     * set.
     */
    private val requestPage: Int? = (request as? BaseListRequest<*>)?.page

    init {
        (request as? BaseListRequest<*>)?.page = CacheMode.DEFAULT.initialPage()
    }

    private fun setCache(refresh: Boolean): Observable<IMutation> {
        // The cache is read only on a refresh with no items yet; otherwise nothing is emitted
        // here.
        return if (refresh && currentModel().items.isEmpty()) {
            var index = 0
            val listMutation = request.loadCache().httpScheduler().flatMap {
                Observable.fromIterable(it)
            }.concatMap {
                // index counts the cache items already converted, and concatMap keeps their order,
                // so each item gets its list position.
                toItemViewModel(index, it).doOnNext { ++index }
            }.reduce(listOf<RecyclerItemViewModel<out IModel>>()) { list, item -> list + item }
                    .toObservable()
            // Header items come before cache items; an empty result emits nothing, and a cache
            // error is dropped so the network load still runs.
            Observable.concat(header.map { listOf(it) }, listMutation)
                    .reduce(listOf<RecyclerItemViewModel<out IModel>>()) { list, items -> list + items }
                    .filter { !it.isEmpty() }
                    .map { CacheState(it) }
                    .toObservable()
                    .flatMap { Observable.concat<IMutation>(Observable.just(LoadingMutation(true)), Observable.just(it)) }
                    .onErrorResumeNext(Observable.empty())
        } else {
            return Observable.empty()
        }
    }

    override fun loadItems(refresh: Boolean): Observable<IMutation> {
        return Observable.concat(setCache(refresh)
                , super.loadItems(refresh)).doOnDispose { Timber.e("dispose   $this") }
    }

    override fun requestList(refresh: Boolean): Observable<List<M>> {
        refresh.takeIf { it && request is RefreshableRequest<*> }?.run { (request as RefreshableRequest<*>).reset() }
        val requestObservable = request.requestList(refresh).doOnError {
            it.takeIf {
                // A toast is shown only for the first-page request, when the error is not an
                // ApiThrowable or is flagged isShow.
                requestPage == CacheMode.DEFAULT.firstPage() && (it !is ApiThrowable || it.isShow)
            }?.run { ToastMessage(this?.message ?: "").post() }
        }

        return requestObservable
    }
}
