/*
 * Shows a list of CommentsPushInfo entries as a request-driven list screen. It gives
 * BaseRequestListActivity a MomentsNewsRequest as its data source and wraps each fetched entry in
 * a MomentsNewsItemModel, emitted as a one-item Observable. Every row is drawn by
 * ItemMomentsNewsView, and the action bar title is set after the base view setup has run.
 */
package com.ixbeno.ui.message.moments

import android.os.Bundle
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.just
import com.sudy.cougar.R
import com.ixbeno.content.response.CommentsPushInfo
import com.ixbeno.items.moments.ItemMomentsNewsView
import com.ixbeno.items.moments.MomentsNewsItemModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.moments.MomentsNewsRequest
import com.ixbeno.ui.base.BaseRequestListActivity

class MomentsNewsActivity : BaseRequestListActivity<CommentsPushInfo>() {


    override fun createRequest(): BaseRequest2<CommentsPushInfo> = MomentsNewsRequest()

    override fun createItemViewModel(
        position: Int,
        model: CommentsPushInfo
    ): io.reactivex.Observable<com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>> = MomentsNewsItemModel(model).just()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = ResourceUtils.getString(R.string.moments_news)
    }

    override fun createItemView(
        viewModel: com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>
    ): com.adgvcxz.recyclerviewmodel.IView<*, *> = ItemMomentsNewsView()

}
