package com.ixbeno.ui.me

import android.view.Menu
import android.view.MenuItem
import com.adgvcxz.IModel as RecyclerItem
import com.adgvcxz.recyclerviewmodel.ItemView
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.RefreshEvents
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.base.ListViewModel2
import com.ixbeno.utils.pay.PaymentCache
import io.reactivex.Observable

class TestPayListActivity: BaseRequestListActivity<TestPayModel>() {

    override val layoutId = R.layout.activity_test_pay

    override fun createRequestSource(): BaseRequest2<TestPayModel> {
        return TestPayRequestSource()
    }

    override fun createItemViewModel(i: Int, model: TestPayModel): Observable<RecyclerViewModel<out RecyclerItem>> {
        return RxUtils.just(model)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_delete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        PaymentCache.getAll().clear()

        // refresh the list
        val viewModel = this.viewModel.listViewModel as ListViewModel2<TestPayModel>
        viewModel.action.onNext(RefreshEvents.REFRESH)

        return super.onOptionsItemSelected(item)
    }

    override fun getSpanSizes(): Map<Int, Int> {
        return mapOf(R.layout.item_test_pay to ResourceUtils.dp(1).toInt())
    }

    override fun createItemView(viewModel: RecyclerViewModel<out RecyclerItem>): ItemView<*, *> {
        return TestPayItemViewModel()
    }
}
