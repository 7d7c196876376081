/*
 * Base activity for a screen built around a RecyclerView, driven by a RecyclerViewModel that
 * subclasses supply through createRecyclerViewModel and generateItemView. initView finds the list
 * and the optional SwipeRefreshLayout, sets the layout manager and adds drawable dividers when
 * getDecorationResources is non-empty. initBinding needs recyclerView from initView; it builds the
 * adapter, subscribes to ListState, keeps the refresh spinner in step both ways and sends a first
 * Refresh. Each ListState switches the optional noDataLayout to an empty, loading or error view,
 * or hides it. All subscriptions go into disposables.
 */
package com.ixbeno.ui.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.torririx.base.item.LoadMoreItemBinder
import com.torririx.base.util.ex.ResourceUtils
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.sudy.cougar.R
import com.ixbeno.utils.DrawableItemDecoration
import top.defaults.drawabletoolbox.DrawableBuilder

abstract class BaseListActivity<T : RecyclerViewModel> : BaseActivity<ListViewModel<T>, ListState>() {


  override val layoutId: Int
    get() = R.layout.activity_base_list
  /**
   * Lazy, so the holder, which calls this activity's createRecyclerViewModel, is built on first
   * access and not during base-class construction, before subclass fields are set.
   */
  override val viewModel: ListViewModel<T> by lazy { RecyclerViewModelHolder(this) }

  lateinit var recyclerView: RecyclerView

  /**
   * Null when the layout has no refreshLayout view; assigned only in initView.
   */
  var refreshLayout: SwipeRefreshLayout? = null
    private set

  val recyclerViewModel: T
    get() = viewModel.recyclerViewModel

  /**
   * Each value becomes the height of a rectangle drawable in color c10 inside
   * DrawableItemDecoration, kept under its key.
   */
  open fun getDecorationResources(): Map<Int, Int> = emptyMap()

  override fun initBinding() {
    // Loading items get LoadMoreItemBinder; every other item goes to generateItemView.
    val adapter = RecyclerAdapter(viewModel.recyclerViewModel) {
      when (it) {
        is LoadingItemViewModel -> LoadMoreItemBinder()
        else -> generateItemView(it)
      }
    }
    recyclerView.adapter = adapter
    viewModel.model.subscribe().addTo(disposables)
    initBinding(adapter)
    viewModel.model.subscribe {
      initNoDataLayout(it)
    }.addTo(disposables)

    refreshLayout?.run {
      setColorSchemeColors(ResourceUtils.getColor(R.color.c1))
      // The filter drops values that already match the spinner, so isRefreshing is set only on a
      // change.
      viewModel.recyclerViewModel.model.map { it.isRefresh }
          .filter { it != isRefreshing }
          .subscribe {
            isRefreshing = it
          }.addTo(disposables)

      // A pull-to-refresh runs the onRefresh hook first, then sends Refresh to the list's action
      // stream.
      refreshes()
          .map {
            onRefresh()
            Refresh
          }
          .bindTo(viewModel.recyclerViewModel.action)
          .addTo(disposables)
    }
    // Starts the first load as soon as bindings exist, whether or not a refresh layout is present.
    viewModel.recyclerViewModel.action.onNext(Refresh)

  }

  override fun initView(savedInstanceState: Bundle?) {
    recyclerView = findViewById(R.id.recyclerView)
    refreshLayout = findViewById(R.id.refreshLayout)
    // The default createLayoutManager gives a vertical LinearLayoutManager.
    recyclerView.layoutManager = createLayoutManager()
    val map = getDecorationResources()
    // With the default empty map, no decoration is added.
    if (map.isNotEmpty()) {
      recyclerView.addItemDecoration(
          DrawableItemDecoration(map.mapValues {
            DrawableBuilder().apply {
              rectangle()
              height(it.value)
              solidColor(ResourceUtils.getColor(R.color.c10))
            }.build()
          })
      )
    }
  }

  open fun createLayoutManager(): RecyclerView.LayoutManager {
    return LinearLayoutManager(this)
  }

  open fun initBinding(
      adapter: RecyclerAdapter
  ) = Unit

  open fun onRefresh() = Unit

  abstract fun generateItemView(
      item: RecyclerItemViewModel<*>
  ): IView<*, *>

  abstract fun createRecyclerViewModel(): T

  /**
   * Reads the items of the current model at the moment of the call.
   */
  val itemViewModels: List<RecyclerItemViewModel<*>>
    get() = recyclerViewModel.currentModel().items

  open fun initNoDataLayout(
      it: ListState
  ) {
    val view = findViewById<View>(R.id.noDataLayout)
    // Swallow taps on the placeholder layout
    view?.setOnClickListener { }
    if (view != null) {
      // Order decides: a state that is both empty and loading shows the empty layout; a state with
      // none of the three flags hides the layout.
      when {
        it.isEmpty -> showNoDataLayout(view)
        it.isLoading -> showLoadingLayout(view)
        it.isError -> showErrorLayout(view)
        else -> view.visibility = View.GONE
      }
    }
  }

  open fun showErrorLayout(
      view: View
  ) {
    view.visibility = View.VISIBLE
    view.findViewById<ImageView>(R.id.noDataImage)
        ?.setImageResource(getErrorImageRes())
    view.findViewById<TextView>(R.id.noDataText)
        ?.text = ResourceUtils.getString(R.string.load_failed)
    view.findViewById<TextView>(R.id.noDataFilter)?.visibility = View.GONE
    // Tapping the error text sends Refresh to retry the load.
    view.findViewById<TextView>(R.id.noDataText)?.setOnClickListener {
      recyclerViewModel.action.onNext(Refresh)
    }
  }

  open fun getErrorImageRes() = R.mipmap.ic_tapit_retry

  open fun getNoDataImageRes() = R.mipmap.ic_moments_no_data

  open fun getNoDataTextRes() = R.string.no_more_info

  open fun showLoadingLayout(
      view: View
  ) = Unit

  open fun showNoDataLayout(
      view: View
  ) {
    view.visibility = View.VISIBLE
    view.findViewById<ImageView>(R.id.noDataImage)
        ?.setImageResource(getNoDataImageRes())
    view.findViewById<TextView>(R.id.noDataText)
        ?.setText(getNoDataTextRes())
    // hideView does nothing when the layout has no noDataFilter view.
    view.findViewById<TextView>(R.id.noDataFilter).hideView()

  }

  /**
   * Open extension, so subclasses can change how the filter view is hidden.
   */
  open fun TextView?.hideView() {
    this?.visibility = View.GONE
  }
}
