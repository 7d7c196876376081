/*
 * Maps each loading state to the visibility of the footer's progress indicator and retry view, so
 * that at most one of them shows.
 */
package com.torririx.base.item

import android.view.View
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.torririx.base.R
import io.reactivex.functions.Consumer

internal class LoadMoreStateConsumer(private val viewHolder: ItemViewHolder): Consumer<LoadingItemViewModel.State> {

    override fun accept(state: LoadingItemViewModel.State?) {
        // Success hides both views and Failure shows only retry. Any other state, including null,
        // shows only progress. Each branch sets both views, so nothing from an earlier state stays
        // visible.
        when (state) {
            LoadingItemViewModel.State.Success -> {
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreProgress).visibility = View.GONE
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreRetry).visibility = View.GONE
            }
            LoadingItemViewModel.State.Failure -> {
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreProgress).visibility = View.GONE
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreRetry).visibility = View.VISIBLE
            }
            else -> {
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreProgress).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<View>(R.id.itemLoadMoreRetry).visibility = View.GONE
            }
        }
    }
}
