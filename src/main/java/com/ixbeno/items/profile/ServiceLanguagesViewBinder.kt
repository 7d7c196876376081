/*
 * Shows an item's service languages as a label, a space, then the formatted language list tinted
 * with color c4. Each bind call rebuilds the spanned text and replaces the whole text of the view.
 */
package com.ixbeno.items.profile

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.torririx.base.util.ex.ResourceUtils.getColor
import com.torririx.base.util.ex.ResourceUtils.getString
import com.sudy.cougar.R
import com.ixbeno.utils.ex.ChatTargetChecker

class ServiceLanguagesViewBinder : IDefaultView<ServiceLanguagesViewModel> {

    override val layoutId: Int get() {
        return R.layout.item_profile_service_languages
    }

    override fun bind(holder: ItemViewHolder, viewModel: ServiceLanguagesViewModel, position: Int) {
        (holder.itemView as TextView).run {
            val builder = SpannableStringBuilder()
            builder.append(getString(R.string.service_language))
            builder.append(" ")
            val color = ForegroundColorSpan(getColor(R.color.c4))
            // The span starts after the label and space, so only the languages are colored.
            val startIndex = builder.length
            builder.append(ChatTargetChecker.formatLanguages(viewModel.currentModel().languages))
            builder.setSpan(
                color,
                startIndex,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = SpannedString(builder)
        }
    }
}
