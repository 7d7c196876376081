/*
 * Draws a profile row for sugar sent by the user. When its view is created, the row gets a rounded
 * solid background. On bind, the row's sendNullText view is wired to the shared
 * SendSugarClickListener, which posts ClickSendSugar. All other setup comes from
 * ItemProfileSugarView.
 */
package com.ixbeno.items.profile

import android.view.View
import android.view.ViewGroup
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import top.defaults.drawabletoolbox.DrawableBuilder

class ProfileSendSugarItem : ItemProfileSugarView() {

    private val layoutRes = R.layout.item_profile_send_sugar_layout

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        // The background has 4 dp corners in colour c3, with the dp value converted to Int pixels.
        view.background = DrawableBuilder()
            .solidColor(ResourceUtils.getColor(R.color.c3))
            .cornerRadius(ResourceUtils.dpToPx(4).toInt()).build()
        return super.initView(view, parent)
    }

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemProfileSugarViewModel, position: Int) {
        // The click is wired only when the row's user differs from UserService's user; if
        // getUser() is null the ids never match, so the listener is attached.
        if (viewModel.currentModel().userId != UserService.getUser()?.user_id) {
            viewHolder.itemView.findViewById<View>(R.id.sendNullText).setOnClickListener(SendSugarClickListener)
        }
        super.bind(viewHolder, viewModel, position)
    }

}
