package com.ixbeno.ui.message.like

import android.os.Bundle
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R
import com.ixbeno.content.request.GetLikeMeList
import com.ixbeno.content.response.VisitorUser
import com.ixbeno.items.common.ItemSimpleUserModel
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.items.common.ItemSimpleUserViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.enums.VerifyType
import io.reactivex.Observable

/** The users who liked me, as the visitors list shows visitors; a row opens the profile. */
class LikeActivity : BaseRequestListActivity<VisitorUser>() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.setTitle(R.string.likes)
    }

    override fun createRequest(): BaseRequest2<VisitorUser> = BaseListRequest(GetLikeMeList())

    override fun createItemViewModel(position: Int, model: VisitorUser): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(ItemSimpleUserViewModel(ItemSimpleUserModel(model.user_id, model.realname, model.avatar,
            model.type == "d", model.is_vip == "1", model.age().toString(), "",
            if (model.is_verify == "2") VerifyType.BEAUTY else VerifyType.NONE)))

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = ItemSimpleUserView()

    override fun getNoDataTextRes() = R.string.the_one_who_liked_you_will_be_displayed_here
}
