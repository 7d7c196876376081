package com.ixbeno.ui.base

import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.NoMoreData
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.UpdateData
import io.reactivex.Observable

/**
 * The rows of a list that loads its items ([requestList]) and makes a row of each
 * ([toItemViewModel]); the first page also gets the [header] rows. With [loadMore] the list shows
 * a footer that loads the next page, until a page comes back empty.
 */
abstract class BaseRecyclerViewModel<M>(loadMore: Boolean = false) : RecyclerViewModel() {

    override val initModel = RecyclerModel(null, loadMore)

    /** Items loaded so far, not counting the [header] rows. */
    private var loadedCount = 0

    /** Rows above the items, on the first page. */
    open val header: Observable<RecyclerItemViewModel<out IModel>> = Observable.empty()

    abstract fun requestList(refresh: Boolean): Observable<List<M>>

    abstract fun toItemViewModel(index: Int, item: M): Observable<RecyclerItemViewModel<out IModel>>

    override fun request(refresh: Boolean): Observable<IMutation> = loadItems(refresh)

    open fun loadItems(refresh: Boolean): Observable<IMutation> = requestList(refresh).flatMap { list ->
        val offset = if (refresh) 0 else loadedCount
        val rows = Observable.fromIterable(list.withIndex()).concatMap { toItemViewModel(offset + it.index, it.value) }
        Observable.concat(if (refresh) header else Observable.empty(), rows)
            .toList()
            .toObservable()
            .flatMap { items ->
                loadedCount = offset + list.size
                val update = Observable.just<IMutation>(UpdateData(items))
                if (list.isEmpty()) Observable.concat(update, Observable.just(NoMoreData)) else update
            }
    }
}
