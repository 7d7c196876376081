package com.ixbeno.items.find.push

import android.view.View
import com.ixbeno.ui.recommend.RecommendActivity
import org.jetbrains.anko.startActivity

/** The push card's own area opens the recommended list of its group. */
fun bindEventTarget(view: View, viewModel: ItemUserPushViewModel): () -> Unit = {
    view.context.startActivity<RecommendActivity>("data" to viewModel.pushInfo().pushType)
}
