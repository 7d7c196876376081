/*
 * Binds an ad row by sizing the ad image to the model's height and registering AdImageBinder
 * against the model under the holder's disposables. A tap opens the model's link in the browser.
 */
package com.ixbeno.items.find

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.bindModel
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.GoActivityUtil

class ItemAdView :IDefaultView<ItemAdViewModel>{
    override val layoutId = R.layout.item_ad_view

    override fun bind(holder: ItemViewHolder, viewModel: ItemAdViewModel, position: Int) {
        super.bind(holder, viewModel, position)
        val view = holder.itemView

        // The ad image takes its height from the model
        val image = view.findViewById<ImageView>(ViewIds.image)
        // The params object is changed and then assigned back, because setting layoutParams is
        // what makes the view request a new layout; changing the height field alone would not.
        val layoutParams = image.layoutParams as ViewGroup.LayoutParams
        layoutParams.height = viewModel.currentModel().height
        image.layoutParams = layoutParams

        viewModel.bindModel(holder.disposables,AdImageBinder(view))

        view.setOnClickListener(AdClickListener(view,viewModel))
    }

    class AdClickListener(private val view: View,private val viewModel: ItemAdViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The link is read from currentModel() at tap time, not at bind time, so a model that
            // changes after binding still opens its latest link.
            GoActivityUtil.toBrowserActivity(view.context,viewModel.currentModel().link)
        }
    }
}
