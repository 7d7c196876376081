package com.ixbeno.ui.message.sugar

import com.torririx.base.util.ex.just
import com.sudy.cougar.R
import com.ixbeno.content.response.SugarModel
import com.ixbeno.items.sugar.ItemSugarView
import com.ixbeno.network.request.SentSugarRequest
import com.ixbeno.ui.base.BaseListFragment

/**
 * Sugars the user has sent. It uses the same row view as the received list but has no unread or
 * badge handling.
 */
class SentSugarFragment: BaseListFragment<SugarModel>() {

    override fun createItemView(
        viewModel: com.adgvcxz.recyclerviewmodel.h_2<out com.adgvcxz.h_2>
    ): ItemSugarView = ItemSugarView()

    override fun createRequest(): SentSugarRequest = SentSugarRequest()

    override fun createViewModels(
        position: Int,
        model: SugarModel
    ): io.reactivex.h_2<com.adgvcxz.recyclerviewmodel.h_2<out com.adgvcxz.h_2>> = just(model.toViewModel())

    override fun getEmptyTextResId(): Int = R.string.the_one_you_send_sugars_will_be_displayed_here

    override fun getEmptyImageResId(): Int = R.mipmap.ic_sugar_no_data
}
