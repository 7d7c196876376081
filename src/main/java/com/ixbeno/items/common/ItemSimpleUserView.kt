/*
 * Binds a user item model to a compact row layout. Each watched model field is paired with the
 * view it updates, and these bindings are registered on the holder's disposables. Tapping the row
 * opens that user's profile.
 */
package com.ixbeno.items.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.GlideBuilder

class ItemSimpleUserView : IDefaultView<ItemSimpleUserViewModel> {

    override val layoutId get() = R.layout.item_simple_user

    override fun bind(holder: ItemViewHolder, model: ItemSimpleUserViewModel, index: Int) {
        val itemView = holder.itemView
        //绑定数据
        model.toBind(holder.disposables) {
            //用户昵称
            add({ username }, {
                itemView.findViewById<TextView>(ViewIds.username).text = this
            })
            //备注
            add({ remark }, {
                itemView.findViewById<TextView>(ViewIds.remark).text = this
            })
            //头像
            add({ avatar }, {
                // Shows the default photo until the image arrives and rounds the corners by 4dp
                // converted to pixels; every option is set before load() runs.
                val builder = GlideBuilder(itemView.findViewById<ImageView>(ViewIds.avatar), this)
                builder.placeholder(com.sudy.cougar.R.mipmap.ic_default_photo_corner)
                builder.corner(ResourceUtils.dpToPx(4))
                builder.load()
            })
            //个人信息
            add({ baseInfo }, {
                // Drops one trailing "/ " separator, so "a / b / " shows as "a / b " with the
                // space before the slash kept.
                itemView.findViewById<TextView>(ViewIds.baseInfo).text = removeSuffix("/ ")
            })
            //vip
            add({ isVip }, {
                itemView.findViewById<ImageView>(ViewIds.isVip).visibility = if (this) View.VISIBLE else View.GONE
            })
            //认证
            add({ verifyType }, {
                // BEAUTY and INCOME both show the same badge. Visibility is set in every branch so
                // that a recycled row never keeps a stale badge.
                when (this) {
                    VerifyType.BEAUTY, VerifyType.INCOME -> {
                        itemView.findViewById<ImageView>(ViewIds.isVerify).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(ViewIds.isVerify).setImageResource(R.mipmap.ic_hot_user_beauty_verify)
                    }
                    VerifyType.NONE -> itemView.findViewById<ImageView>(ViewIds.isVerify).visibility = View.GONE
                }
            })
        }
        itemView.setOnClickListener {
            // The id is read from the current model when the row is tapped, not when it is bound,
            // so it reflects the latest state.
            val userId = model.currentModel().id
            UserProfileActivity.start(itemView.context, userId)
        }
    }
}
