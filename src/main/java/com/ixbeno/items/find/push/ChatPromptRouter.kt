/*
 * Picks the push card's state from its push type code and hands the row to the matching
 * ItemUserPushView binder. Codes "1", "4" and "6" also set the headline text here, because those
 * binders do not set it. Any other code leaves the row's views as they already were.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds

internal class ChatPromptRouter(private val pushView: ItemUserPushView,
                                private val withView: View,
                                private val viewModel: ItemUserPushViewModel) : (String) -> Unit {

    override fun invoke(add: String) {
        // Two codes share each non-chatting state, so "7" renders exactly like "2" and "5" like
        // "3".
        when (add) {
            "1" -> {
                withView.findViewById<TextView>(ViewIds.filterContent).text = ResourceUtils.getString(R.string.start_chatting_immediately)
                pushView.bindChattingState(withView, viewModel)
            }
            "2", "7" -> pushView.bindMorePhotosState(withView, viewModel)
            "3", "5" -> pushView.bindNewbieState(withView, viewModel)
            "4", "6" -> {
                withView.findViewById<TextView>(ViewIds.filterContent).text = ResourceUtils.getString(R.string.check_out_who_are_well_liked)
                pushView.bindWellLikedState(withView, viewModel)
            }
        }
    }
}
