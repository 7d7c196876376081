/*
 * Builds a list screen around a BaseRequest2. viewModel lazily wraps createRequest in a
 * BaseRequestListViewModel whose header, item conversion and event and mutation transforms call
 * back into this fragment's open methods. onViewCreated first sets up the RecyclerView, its
 * spacing and adapter, then calls initView. It then links the optional pull-to-refresh both ways,
 * ties the placeholder to the list state, calls initBinding and finally loadData, which sends the
 * first Refresh. Subscriptions live in disposables and end in onDestroyView, along with the
 * adapter.
 */
package com.ixbeno.ui.base

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.ixbeno.network.base.BaseRequest2
import com.sudy.cougar.R
import com.torririx.base.item.LoadMoreItemBinder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * A fragment that lists what a request answers, as BaseRequestListActivity does for screens:
 * pull to refresh, load more, and a placeholder when the list is empty or failed.
 */
abstract class BaseListFragment<M> : Fragment() {

    open val layoutId: Int = R.layout.activity_base_list

    val disposables = CompositeDisposable()

    lateinit var recyclerView: RecyclerView

    /** The pull-to-refresh of the layout, when it has one. */
    val refreshLayout: SwipeRefreshLayout? get() = view?.findViewById(R.id.refreshLayout)

    /**
     * Lazy, so createRequest and the other overrides are first called once the view needs the
     * model, after the subclass is fully built.
     */
    val viewModel: ListViewModel<BaseRequestListViewModel<BaseRequest2<M>, M>> by lazy {
        object : ListViewModel<BaseRequestListViewModel<BaseRequest2<M>, M>>() {
            override val recyclerViewModel = object : BaseRequestListViewModel<BaseRequest2<M>, M>(createRequest()) {
                // header is a getter, so loadInitialData is called afresh each time the list view
                // model reads it.
                override val header get() = loadInitialData().map<RecyclerItemViewModel<out IModel>> { it }
                override fun toItemViewModel(index: Int, item: M) = createItemViewModel(index, item)
                override fun transformEvent(event: Observable<IEvent>) = this@BaseListFragment.transformEvent(event)
                override fun transformMutation(mutation: Observable<IMutation>) = this@BaseListFragment.transformMutation(mutation)
            }
        }
    }

    /**
     * A shortcut to the inner list view model that the adapter, the refresh spinner and loadData
     * all drive.
     */
    val recyclerViewModel get() = viewModel.recyclerViewModel

    abstract fun createRequest(): BaseRequest2<M>

    abstract fun createItemViewModel(position: Int, model: M): Observable<RecyclerItemViewModel<out IModel>>

    abstract fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *>

    /** Rows above the items on the first page (a header that is kept across reloads, say). */
    open fun loadInitialData(): Observable<out RecyclerItemViewModel<out IModel>> = Observable.empty()

    /** More events for the list (a bus event that reloads it, say). */
    open fun transformEvent(event: Observable<IEvent>): Observable<IEvent> = event

    /**
     * Hook for changing the list's mutations; by default they pass through unchanged.
     */
    open fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = mutation

    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    open fun getNoDataImageRes() = R.mipmap.ic_moments_no_data

    open fun getNoDataTextRes() = R.string.no_more_info

    /** Space below the rows of each layout, in pixels. */
    open fun getItemSpanMap(): Map<Int, Int> = emptyMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = createLayoutManager()
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Rows are matched by their holder's layoutId. A row whose layout is not in the
                // map, or whose holder is not an ItemViewHolder, gets no space. For example, a map
                // of one layout to 16 puts 16 px under each row of that layout.
                outRect.bottom = getItemSpanMap()[(parent.getChildViewHolder(view) as? ItemViewHolder)?.layoutId] ?: 0
            }
        })
        val adapter = RecyclerAdapter(recyclerViewModel) {
            // The load-more row at the end of the list gets the shared binder; every other row
            // comes from createItemView.
            if (it is LoadingItemViewModel) LoadMoreItemBinder() else createItemView(it)
        }
        recyclerView.adapter = adapter
        initView(view)
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.run {
            // Model to spinner: only values that differ from what the spinner already shows are
            // written to it.
            recyclerViewModel.model.map { it.isRefresh }.filter { it != isRefreshing }
                .subscribe { isRefreshing = it }.addTo(disposables)
            // Spinner to model: each pull by the user becomes a Refresh action.
            refreshes().map { Refresh }.bindTo(recyclerViewModel.action).addTo(disposables)
        }
        // viewModel.model, the outer ListState, updates the placeholder on every change.
        viewModel.model.subscribe { showState(view, it) }.addTo(disposables)
        initBinding(view)
        // Called last, so the first Refresh finds the adapter, the spinner link and the bindings
        // already subscribed.
        loadData()
    }

    /** The first load of the list. */
    open fun loadData() = recyclerViewModel.action.onNext(Refresh)

    open fun initView(layout: View) {}

    open fun initBinding(layout: View) {}

    private fun showState(layout: View, state: ListState) {
        // A layout without noDataLayout never shows a placeholder.
        val placeholder = layout.findViewById<View>(R.id.noDataLayout) ?: return
        // Shown when the list is empty or failed. On failure, the retry image and load_failed text
        // take the place of the subclass's empty-state ones.
        placeholder.visibility = if (state.isEmpty || state.isError) View.VISIBLE else View.GONE
        placeholder.findViewById<ImageView>(R.id.noDataImage)?.setImageResource(if (state.isError) R.mipmap.ic_tapit_retry else getNoDataImageRes())
        placeholder.findViewById<TextView>(R.id.noDataText)?.setText(if (state.isError) R.string.load_failed else getNoDataTextRes())
    }

    /** The list left the screen: its page was paged away from, hidden or paused. */
    open fun onInvisible() {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming hidden counts; being shown again does nothing here.
        if (hidden) onInvisible()
    }

    override fun onPause() {
        super.onPause()
        // Called on every pause as well, so a hidden fragment that then pauses gets onInvisible
        // twice.
        onInvisible()
    }

    override fun onDestroyView() {
        // Cleared first, so no model update reaches the views being torn down.
        disposables.clear()
        // The rows let go of their views (and stop listening to their models).
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
