/*
 * Lists the users who liked the current user on the request-list base screen. It supplies the list
 * request, turns each VisitorUser into a row model with the same viewModel extension the visitors
 * list uses, draws rows with ItemSimpleUserView, and names the empty-list text.
 */
package com.ixbeno.ui.message.like

import android.os.Bundle
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R
import com.ixbeno.content.request.GetLikeMeList
import com.ixbeno.content.response.VisitorUser
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.message.visitor.viewModel
import io.reactivex.Observable

/** The users who liked me, as the visitors list shows visitors; a row opens the profile. */
class LikeActivity : BaseRequestListActivity<VisitorUser>() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.setTitle(R.string.likes)
    }

    /**
     * BaseListRequest wraps GetLikeMeList in the request type the base screen loads from.
     */
    override fun createRequest(): BaseRequest2<VisitorUser> = BaseListRequest(GetLikeMeList())

    /**
     * The row model is made at once, so a single-item Observable is enough.
     */
    override fun createItemViewModel(position: Int, model: VisitorUser): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(model.viewModel())

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = ItemSimpleUserView()

    override fun getNoDataTextRes() = R.string.the_one_who_liked_you_will_be_displayed_here
}
