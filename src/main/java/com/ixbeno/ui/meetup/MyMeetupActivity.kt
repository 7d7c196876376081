package com.ixbeno.ui.meetup

import android.os.Bundle
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.ixbeno.content.request.GetMyMeetupList
import com.ixbeno.items.meetup.ItemMyMeetupView
import com.ixbeno.items.meetup.MeetupItemModel
import com.ixbeno.items.meetup.MeetupModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.sudy.cougar.R
import io.reactivex.Observable

/** The user's own meetups, opened from the meetups page; each can be deleted. */
class MyMeetupActivity : BaseRequestListActivity<MeetupModel>() {

    companion object {
        /** Cleared when a meetup is posted, so that an open list reloads when it shows again. */
        var isGetData = true

        /**
         * One delete at a time: cleared when a delete is sent, set again when the list reloads or
         * the delete fails.
         */
        var canDelete = true
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.setTitle(R.string.my_meetups)
        isGetData = true
        canDelete = true
    }

    override fun onResume() {
        super.onResume()
        if (!isGetData) {
            isGetData = true
            reload()
        }
    }

    override fun createRequest(): BaseRequest2<MeetupModel> = BaseListRequest(GetMyMeetupList())

    override fun createItemViewModel(position: Int, model: MeetupModel): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(MeetupItemModel(model))

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = ItemMyMeetupView(::reload)

    private fun reload() {
        canDelete = true
        viewModel.recyclerViewModel.action.onNext(Refresh)
    }
}
