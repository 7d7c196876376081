// Stand-in for com.adgvcxz.recyclerviewmodel (not served by any registry here), written from the
// project's callers: a list view model with refresh, load-more, loading and no-more-data states.
package com.adgvcxz.recyclerviewmodel

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import io.reactivex.Observable

/** The view model of one row. */
abstract class RecyclerItemViewModel<M : IModel> : AFViewModel<M>()

/** Reloads the list from its first page. */
object Refresh : IEvent

/** Loads the next page. */
object LoadMore : IEvent

/** Replaces the rows. */
data class SetData(val data: List<RecyclerItemViewModel<out IModel>>) : IEvent, IMutation

/** Replaces the rows while refreshing, adds them to the end while loading more. */
data class UpdateData(val data: List<RecyclerItemViewModel<out IModel>>) : IEvent, IMutation

/** Removes the rows at these positions. */
data class RemoveData(val index: List<Int>) : IEvent, IMutation

/** Rows read from a cache, shown until the request answers. */
data class CacheState(val items: List<RecyclerItemViewModel<out IModel>>) : IMutation

data class LoadingMutation(val loading: Boolean) : IMutation

/** A next page is being loaded. */
object LoadingMore : IMutation

/** The last page has come: nothing more to load. */
object NoMoreData : IMutation

private data class RefreshState(val refreshing: Boolean) : IMutation
private object LoadMoreDone : IMutation
private object LoadFailure : IMutation

class RecyclerModel(
    values: List<RecyclerItemViewModel<out IModel>>? = null,
    val hasLoadingItem: Boolean = false
) : IModel {
    var items: List<RecyclerItemViewModel<out IModel>> = values ?: emptyList()
    var isRefresh = false
    var isLoading = false
    var hasMore = true
    /** The last load failed. */
    var isError = false
    val loadingViewModel = LoadingItemViewModel()
}

open class RecyclerViewModel : AFViewModel<RecyclerModel>() {

    override val initModel: RecyclerModel = RecyclerModel()

    /** The rows of one page: UpdateData (or SetData), and NoMoreData after the last page. */
    open fun request(refresh: Boolean): Observable<IMutation> = Observable.empty()

    override fun mutate(event: IEvent): Observable<IMutation> {
        val model = currentModel()
        return when {
            event === Refresh -> load(RefreshState(true), request(true), RefreshState(false))
            event === LoadMore -> if (model.isRefresh || model.isLoading || !model.hasMore) Observable.empty()
            else load(LoadingMore, request(false), LoadMoreDone)
            event is IMutation -> Observable.just(event)
            else -> super.mutate(event)
        }
    }

    private fun load(start: IMutation, page: Observable<IMutation>, end: IMutation): Observable<IMutation> =
        Observable.concat(Observable.just(start), page, Observable.just(end))
            .onErrorResumeNext { error: Throwable ->
                error.printStackTrace()
                Observable.just(LoadFailure, end)
            }

    override fun reduce(model: RecyclerModel, mutation: IMutation): RecyclerModel {
        when (mutation) {
            is RefreshState -> {
                model.isRefresh = mutation.refreshing
                model.isLoading = false
                if (mutation.refreshing) {
                    model.hasMore = true
                    model.isError = false
                }
            }
            LoadFailure -> model.isError = true
            is SetData -> model.items = mutation.data
            is UpdateData -> model.items = if (model.isRefresh) mutation.data else model.items + mutation.data
            is CacheState -> model.items = mutation.items
            is RemoveData -> model.items = model.items.filterIndexed { index, _ -> index !in mutation.index }
            is LoadingMutation -> model.isLoading = mutation.loading
            LoadingMore -> model.isLoading = true
            LoadMoreDone -> model.isLoading = false
            NoMoreData -> model.hasMore = false
        }
        model.loadingViewModel.setState(
            when {
                mutation === LoadFailure -> LoadingItemViewModel.State.Failure
                !model.hasMore -> LoadingItemViewModel.State.Success
                else -> LoadingItemViewModel.State.Loading
            }
        )
        return model
    }
}

/** The footer row of a list that loads more: loading, failed (retry) or done. */
class LoadingItemViewModel : RecyclerItemViewModel<LoadingItemViewModel.LoadingModel>() {

    enum class State { Success, Failure, Loading }

    class LoadingModel(var state: State = State.Loading) : IModel

    private data class StateMutation(val state: State) : IEvent, IMutation

    override val initModel = LoadingModel()

    internal fun setState(state: State) {
        if (currentModel().state != state) action.onNext(StateMutation(state))
    }

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is StateMutation) Observable.just(event) else super.mutate(event)

    override fun reduce(model: LoadingModel, mutation: IMutation): LoadingModel {
        if (mutation is StateMutation) model.state = mutation.state
        return model
    }
}
