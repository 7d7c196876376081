/*
 * Detail screen for one moment. start passes the post id, createRequest hands it to
 * MomentDetailRequest, and each Moments item the request answers becomes one row through
 * toItemViewModel.
 */
package com.ixbeno.ui.common

import android.content.Context
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.Moments
import com.ixbeno.items.moments.ItemMomentsItemView
import com.ixbeno.items.moments.toItemViewModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.moments.MomentDetailRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import io.reactivex.Observable
import org.jetbrains.anko.startActivity

/** One moment with all its comments. */
class MomentsDetailActivity : BaseRequestListActivity<Moments>() {

    companion object {
        fun start(context: Context, postId: String) {
            context.startActivity<MomentsDetailActivity>("data" to postId)
        }
    }

    override var pageTitle: String? = R.string.moments.string

    /**
     * A missing id becomes an empty string, which is passed on unchanged.
     */
    override fun createRequest(): BaseRequest2<Moments> = MomentDetailRequest(intent.getStringExtra("data").orEmpty())

    override fun createItemViewModel(position: Int, model: Moments): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(model.toItemViewModel())

    /**
     * Every row gets the same kind of item view, whatever its view model.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = ItemMomentsItemView(this, false)
}
