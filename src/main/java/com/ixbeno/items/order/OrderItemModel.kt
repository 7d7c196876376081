package com.ixbeno.items.order

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.network.request.order.CancelOrderRequest
import com.ixbeno.network.request.order.ConfirmOrderRequest
import com.ixbeno.network.request.order.FinishOrderRequest
import com.ixbeno.network.request.order.PayOrderRequest
import com.ixbeno.network.request.order.RefuseOrderRequest
import io.rong.imlib.model.UserInfo
import io.reactivex.Observable

data class PayOrderEvent(val orderId: String) : IEvent
data class CancelOrderEvent(val orderId: String) : IEvent
data class RefuseOrderEvent(val orderId: String) : IEvent
data class ConfirmOrderEvent(val orderId: String) : IEvent
data class FinishOrderEvent(val orderId: String) : IEvent

/** Opens the chat with this user (OrdersActivity listens). */
data class GoToChatActivity(val user: UserInfo)

/**
 * An order row's view model. Its events send the order requests; these refetch the orders on
 * success, and the changed orders reload the list, so the row itself changes nothing.
 */
class OrderItemModel(item: OrderItem) : RecyclerItemViewModel<OrderItem>() {

    override val initModel = item

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        is PayOrderEvent -> PayOrderRequest(event.orderId).request()
        is CancelOrderEvent -> CancelOrderRequest(event.orderId).request()
        is RefuseOrderEvent -> RefuseOrderRequest(event.orderId).request()
        is ConfirmOrderEvent -> ConfirmOrderRequest(event.orderId).request()
        is FinishOrderEvent -> FinishOrderRequest(event.orderId).request()
        else -> Observable.empty<Any>()
    }.flatMap { Observable.empty<IMutation>() }
}
