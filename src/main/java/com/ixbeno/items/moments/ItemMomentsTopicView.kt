package com.ixbeno.items.moments

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.Refresh
import com.sudy.cougar.R
import com.torririx.base.item.LoadMoreItemBinder

/**
 * The topics strip above the moments: a row of topics, each opening its moments. [height] follows
 * the strip's height, so the list's no-data layout can sit below it.
 */
class ItemMomentsTopicView : IDefaultView<ItemMomentsTopicViewModel> {

    override val layoutId = R.layout.item_moments_topic

    val height = MutableLiveData<Int>()

    private val layoutListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
        if (height.value != v.height) height.value = v.height
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemMomentsTopicViewModel, position: Int) {
        val list = viewHolder.itemView.findViewById<RecyclerView>(R.id.topicList)
        list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = RecyclerAdapter(viewModel.recyclerViewModel) {
            if (it is LoadingItemViewModel) LoadMoreItemBinder() else viewModel.generateItemView(it)
        }
        viewHolder.itemView.removeOnLayoutChangeListener(layoutListener)
        viewHolder.itemView.addOnLayoutChangeListener(layoutListener)
        // Loads the topics on the first bind, and again after a load was cut off.
        if (viewModel.forceRefresh) {
            viewModel.forceRefresh = false
            viewModel.recyclerViewModel.action.onNext(Refresh)
        }
    }
}
