/*
 * Lists TestPayModel entries from TestPayRequestSource; each model is emitted directly as its own
 * item view model and drawn by TestPayItemViewModel. Choosing a menu item clears everything
 * PaymentCache holds and then triggers a list refresh.
 */
package com.ixbeno.ui.me

import android.view.Menu
import android.view.MenuItem
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.pay.PaymentCache
import io.reactivex.Observable

class TestPayListActivity: BaseRequestListActivity<TestPayModel>() {

    override val layoutId = R.layout.activity_test_pay

    override fun createRequest(): BaseRequest2<TestPayModel> {
        return TestPayRequestSource()
    }

    override fun createItemViewModel(i: Int, model: TestPayModel): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(model)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_delete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Runs for every selected item, because itemId is not checked.
        PaymentCache.getAll().clear()

        // refresh the list
        val viewModel = this.recyclerViewModel
        // Sending Refresh into the view model's action stream asks the list to request its data
        // again.
        viewModel.action.onNext(Refresh)

        return super.onOptionsItemSelected(item)
    }

    override fun getDecorationResources(): Map<Int, Int> {
        // Items using the item_test_pay layout get a decoration of 1dp, converted to pixels.
        return mapOf(R.layout.item_test_pay to ResourceUtils.dpToPx(1).toInt())
    }

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> {
        return TestPayItemViewModel()
    }
}
