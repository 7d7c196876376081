/*
 * Shows the user's orders as a paged list and keeps it in step with order changes published on the
 * app's EventBus. The base list activity runs OrderRequest and turns each Order into an
 * OrderItemModel through OrderItemFactory, drawn by ItemOrderView. initBinding subscribes to three
 * bus events, adding each subscription to disposables: order changes may send Refresh to
 * recyclerViewModel.action, and the other two open the coin screen or a private chat. initView
 * sets the tip row and refreshes the companion cache, and onStop sends another Refresh.
 */
package com.ixbeno.ui.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.Order
import com.ixbeno.items.order.ItemOrderView
import com.ixbeno.items.order.OrderItem
import com.ixbeno.items.order.OrderItemFactory
import com.ixbeno.items.order.OrderItemModel
import com.ixbeno.network.request.OrderRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.utils.GoToCoinActivity
import com.ixbeno.items.order.GoToChatActivity
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.OrderChanged
import io.reactivex.Observable
import timber.log.Timber

class OrdersActivity : BaseRequestListActivity<Order>() {

    /**
     * Backing field for pageTitle, filled from a string resource when the activity is constructed.
     */
    private var title: String? = ResourceUtils.getString(R.string.my_orders)

    /**
     * Maps each OrderChanged event to either one Refresh or nothing, so unrelated order changes
     * never reload the list.
     */
    private fun refreshEvents(): Observable<IEvent> {
        return EventBus.toObservable(OrderChanged::class.java)
                .flatMap {
                    val reItems = recyclerViewModel.currentModel().items.filterIsInstance<OrderItemModel>()
                    val it2 = reItems.map { it.currentModel() }
                    // refresh only when the changed order belongs to a listed user
                    if (it2.filterIsInstance<OrderItem>().map { it.userId }.contains(it.userId)) {
                        RxUtils.just<IEvent>(Refresh)
                    } else {
                        Observable.empty()
                    }
                }
    }

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemOrderView {
        return ItemOrderView()
    }

    override fun createRequest() = OrderRequest()

    override fun createItemViewModel(position: Int, model: Order): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(OrderItemModel(OrderItemFactory.create(model)))
    }

    override var pageTitle: String? get() {
        return title
    }

    set(title) {
        // The setter parameter shadows the property, so "this." is needed to store into the field.
        this.title = title
    }

    override val layoutId = R.layout.activity_orders

    override fun initBinding() {
        super.initBinding()
        // Forwards the filtered Refresh events into the list's action stream.
        refreshEvents().bindTo(recyclerViewModel.action).addTo(disposables)
        EventBus.toObservable(GoToCoinActivity::class.java)
                .subscribe {
                    Timber.e("go to coin activity")
                    CoinActivity.startForOrder(this, it.targetCoin, it.needClose, it.orderId, it.route)
                }
                .addTo(disposables)
        // A row's chat button opens the chat with the order's other user.
        EventBus.toObservable(GoToChatActivity::class.java)
                .subscribe { IMUtil.startPrivateChat(this, it.user.userId, it.user.name) }
                .addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(ViewIds.babyTip).visibility = if (UserService.isTypeB()) View.VISIBLE else View.GONE

        OrderCache.refreshCompanionList(true)
                .subscribe()
                .addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        // Sends Refresh every time the activity stops, so the orders are fetched again while it is
        // hidden.
        recyclerViewModel.action.onNext(Refresh)
    }
}
