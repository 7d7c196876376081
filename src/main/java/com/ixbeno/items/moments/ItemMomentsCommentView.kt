/*
 * Binds one comment row. Each add call pairs a selector on the comment view model with a block
 * that receives the selected value as this and writes it into the matching view. Avatar clicks go
 * to AvatarClickListener. The name may gain a writer suffix and the content an @reply prefix.
 */
package com.ixbeno.items.moments

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.formatTime

class ItemMomentsCommentView : IDefaultView<ItemMomentsCommentViewModel> {

    private val layoutRes = R.layout.item_social_moments_comment

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemMomentsCommentViewModel, position: Int) {

        val itemView = viewHolder.itemView

        itemView.run {
            // Bindings are registered with viewHolder.disposables so they can be disposed together
            // with the holder.
            viewModel.toBind(viewHolder.disposables) {

                add({ avatar }, {
                    val view = itemView.findViewById<ImageView>(ViewIds.avatar)
                    // Loads the avatar circle-cropped at 48dp and shows the default circle photo
                    // until the image arrives.
                    val builder = GlideBuilder(view, this)
                    builder.placeholder(R.mipmap.ic_default_photo_circle)
                    builder.size(ResourceUtils.dpToPx(48).toInt())
                    builder.circleCrop()
                    builder.load()
                })

                // The post's writer is marked when either side of the comment is anonymous
                add({
                    // For username "Ann" with isWriter and isAnonymous both true, this yields Ann
                    // followed by the _write_ string in parentheses; a comment not by the writer
                    // keeps the bare name.
                    val wx = if (isWriter && (writerIsAnonymous || isAnonymous)) {
                        "$username(${ResourceUtils.getString(R.string._write_)})"
                    } else {
                        username
                    }
                    wx
                }, {
                    findViewById<TextView>(ViewIds.name).text = this
                })

                add({ content }, {
                    val builder = SpannableStringBuilder()
                    // The prefix needs a target id other than "0" and a non-empty target name. The
                    // span end of name length + 1 also covers the leading @, so for "Bo" indices 0
                    // to 3 of "@Bo" are colored. These values are read from currentModel, not from
                    // the selected content.
                    if (viewModel.currentModel().toUserId != "0" && viewModel.currentModel().toUserId.isNotEmpty() && viewModel.currentModel().toUserName.isNotEmpty()) {
                        val name = SpannableString("@${viewModel.currentModel().toUserName}")
                        name.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.c1)), 0, viewModel.currentModel().toUserName.length + 1, 0)
                        builder.append(name).append(" ")
                    }
                    builder.append(this)
                    findViewById<TextView>(ViewIds.content).text = builder
                })

                add({ time }, {
                    findViewById<TextView>(ViewIds.time).text = this.formatTime()
                })

                findViewById<ImageView>(ViewIds.avatar).setOnClickListener(AvatarClickListener(itemView, viewModel))
            }
        }
    }
}
