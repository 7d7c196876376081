/*
 * Lists the sugars the user has sent. It uses SentSugarRequest for data, SugarModel.toViewModel()
 * for each row's view model emitted as a one-item Observable, ItemSugarView for drawing, and a
 * sent-specific text and image when the list is empty; unlike the received page, it keeps no read
 * state.
 */
package com.ixbeno.ui.message.sugar

import io.reactivex.Observable.just
import com.sudy.cougar.R
import com.ixbeno.content.response.SugarModel
import com.ixbeno.items.sugar.ItemSugarView
import com.ixbeno.network.request.SentSugarRequest
import com.ixbeno.ui.base.BaseListFragment

class SentSugarFragment: BaseListFragment<SugarModel>() {

    override fun createItemView(
        viewModel: com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>
    ): ItemSugarView = ItemSugarView()

    override fun createRequest(): SentSugarRequest = SentSugarRequest()

    override fun createItemViewModel(
        position: Int,
        model: SugarModel
    ): io.reactivex.Observable<com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>> = just(model.toViewModel())

    override fun getNoDataTextRes(): Int = R.string.the_one_you_send_sugars_will_be_displayed_here

    override fun getNoDataImageRes(): Int = R.mipmap.ic_sugar_no_data
}
