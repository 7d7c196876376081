/*
 * Binds the load-more footer row by streaming the item model's loading state into
 * LoadMoreStateConsumer, which switches the progress and retry views.
 */
package com.torririx.base.item

import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.R

class LoadMoreItemBinder : IDefaultView<LoadingItemViewModel> {

    override val layoutId = R.layout.item_load_more

    override fun bind(viewHolder: ItemViewHolder, viewModel: LoadingItemViewModel, position: Int) {
        // follow the loading state of the model and update the footer views
        val disposable  = viewModel.model.map { it.state }.subscribe(LoadMoreStateConsumer(viewHolder))
        // The subscription joins the holder's other disposables, so it is disposed along with
        // them.
        disposable.addTo(viewHolder.disposables)
    }
}
