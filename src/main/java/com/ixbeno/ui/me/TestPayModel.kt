package com.ixbeno.ui.me

import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.utils.pay.PaymentCache
import com.sudy.cougar.R
import io.reactivex.Observable

/** A row of the test screen: one payment kept on the device, as text. */
class TestPayModel(text: String) : RecyclerItemViewModel<TestPayModel.Row>() {
    class Row(val text: String) : IModel

    override val initModel = Row(text)
}

/** Shows a TestPayModel's text. */
class TestPayItemViewModel : IDefaultView<TestPayModel> {
    override val layoutId = R.layout.item_test_pay

    override fun bind(viewHolder: ItemViewHolder, viewModel: TestPayModel, position: Int) {
        (viewHolder.itemView as TextView).text = viewModel.currentModel().text
    }
}

/** The payments PaymentCache keeps, as rows. */
class TestPayRequestSource : BaseRequest2<TestPayModel> {
    override fun requestList(refresh: Boolean?): Observable<List<TestPayModel>> =
        Observable.fromCallable { PaymentCache.getAll().map { TestPayModel(it.toString()) } }
}
