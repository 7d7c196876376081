package com.ixbeno.items.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.utils.ex.GlideBuilder

/**
 * The sugars row of a profile: the total, a mark when it grew in the last three days and the
 * sugar kinds with their counts; with none, sendNullText asks for a first one.
 */
abstract class ItemProfileSugarView : IDefaultView<ItemProfileSugarViewModel> {

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemProfileSugarViewModel, position: Int) {
        val itemView = viewHolder.itemView
        itemView.findViewById<RecyclerView>(R.id.sugarList).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            adapter = RecyclerAdapter(viewModel.listViewModel()) { ItemSugarCountView }
        }
        viewModel.toBind(viewHolder.disposables) {
            add({ count }) { itemView.findViewById<TextView>(R.id.count).text = toString() }
            add({ lastThreeDays }) { itemView.findViewById<View>(R.id.lastThreeDays).isVisible = this }
        }
        viewModel.listViewModel().model.subscribe {
            itemView.findViewById<View>(R.id.sendNullText).isVisible = it.items.isEmpty()
        }.addTo(viewHolder.disposables)
    }
}

/** One sugar kind: its picture (from the sugar list) and how many. */
object ItemSugarCountView : IDefaultView<SugarCountViewModel> {

    override val layoutId = R.layout.item_profile_sugar_count

    override fun bind(viewHolder: ItemViewHolder, viewModel: SugarCountViewModel, position: Int) {
        val model = viewModel.currentModel()
        val sugar = SugarRequest.readListFromCache().firstOrNull { it.sugar_id == model.sugarId }
        GlideBuilder(viewHolder.itemView.findViewById<ImageView>(R.id.image), sugar?.sugar_big_pic).load()
        viewHolder.itemView.findViewById<TextView>(R.id.count).text = "x${model.count}"
    }
}
