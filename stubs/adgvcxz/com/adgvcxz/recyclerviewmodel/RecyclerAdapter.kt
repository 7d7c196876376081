// Stand-in for com.adgvcxz.recyclerviewmodel: the adapter that shows a RecyclerViewModel's rows,
// each with the item view that the caller picks for it.
package com.adgvcxz.recyclerviewmodel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.IModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** What a bind subscribed; cleared when the row is bound again or recycled. */
    val disposables = CompositeDisposable()

    /** The layout of the item view that made this row. */
    var layoutId = 0
        internal set
}

/** How one kind of row looks (layoutId) and how it follows its item view model (bind). */
interface IView<V : ItemViewHolder, in M : RecyclerItemViewModel<out IModel>> {
    val layoutId: Int

    fun initView(view: View, parent: ViewGroup): V

    fun bind(viewHolder: V, viewModel: M, position: Int) {}
}

interface IDefaultView<in M : RecyclerItemViewModel<out IModel>> : IView<ItemViewHolder, M> {
    override fun initView(view: View, parent: ViewGroup): ItemViewHolder = ItemViewHolder(view)
}

open class RecyclerAdapter(
    val viewModel: RecyclerViewModel,
    private val configureItem: (RecyclerItemViewModel<out IModel>) -> IView<*, *>
) : RecyclerView.Adapter<ItemViewHolder>() {

    private var items: List<RecyclerItemViewModel<out IModel>> = rows(viewModel.currentModel())
    private val viewTypes = mutableListOf<Pair<String, IView<*, *>>>()
    private var subscription: Disposable? = null
    internal val clicks = PublishSubject.create<Int>()

    private fun rows(model: RecyclerModel) =
        if (model.hasLoadingItem && model.items.isNotEmpty()) model.items + model.loadingViewModel else model.items

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        subscription = viewModel.model.subscribe {
            items = rows(it)
            notifyDataSetChanged()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        subscription?.dispose()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val view = configureItem(items[position])
        val key = view.javaClass.name + ":" + view.layoutId
        val index = viewTypes.indexOfFirst { it.first == key }
        if (index >= 0) return index
        viewTypes.add(key to view)
        return viewTypes.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = viewTypes[viewType].second
        val view = LayoutInflater.from(parent.context).inflate(itemView.layoutId, parent, false)
        val holder = itemView.initView(view, parent)
        holder.layoutId = itemView.layoutId
        view.setOnClickListener { if (holder.adapterPosition >= 0) clicks.onNext(holder.adapterPosition) }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.disposables.clear()
        val item = items[position]
        (configureItem(item) as IView<ItemViewHolder, RecyclerItemViewModel<out IModel>>).bind(holder, item, position)
        // The footer coming into view loads the next page.
        if (item is LoadingItemViewModel && item.currentModel().state == LoadingItemViewModel.State.Loading) {
            viewModel.action.onNext(LoadMore)
        }
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        holder.disposables.clear()
    }
}

/** The positions of the rows the user taps. */
fun RecyclerAdapter.itemClicks(): Observable<Int> = clicks
