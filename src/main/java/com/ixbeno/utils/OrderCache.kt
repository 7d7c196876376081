/*
 * Caches each user's open orders by user id and announces changes on the event bus.
 * refreshCompanionList fills the cache in bulk, and its result replaces the whole map;
 * cacheUserOrders and put fill it per user. On a miss, getUserOrders starts a CanChatRequest in
 * the background, at most once per five minutes per user. requestUserOrders also skips users whose
 * request is still in flight.
 */
package com.ixbeno.utils

import com.adgvcxz.addTo
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.catchError
import com.ixbeno.UserService
import com.ixbeno.content.response.IsInService
import com.ixbeno.content.response.Order
import com.ixbeno.parameters
import com.ixbeno.network.request.order.CanChatRequest
import com.ixbeno.network.request.order.CompanionChatListRequest
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import timber.log.Timber

/**
 * 用户服务状态的缓存
 *
 * 主要判断用户是否正在服务中
 */

object OrderCache {

    private var orders = mutableMapOf<String, List<Order>>()

    /**
     * Time of the last per-user request; clear() keeps these, so the five-minute throttle survives
     * it.
     */
    private val lastRequestTimes = mutableMapOf<String, Long>()

    /**
     * User ids with a CanChatRequest in flight; each of the four Remove hooks takes the id out
     * again.
     */
    private val requestingUserIds = mutableListOf<String>()

    /**
     * Start of the last companion list fetch; 0 means the first unforced call fetches.
     */
    private var lastFetchTime = 0L

    fun clear() {
        orders.clear()
        requestingUserIds.clear()
    }

    fun refreshCompanionList(force: Boolean): Observable<Unit> {
        // Example: after a fetch at minute 0, an unforced call at minute 19 gets an empty
        // Observable, while one at minute 21 fetches again. The time is recorded before the
        // request, so a failed fetch still counts.
        if (parameters.companion_is_close == "0" && (force || (System.currentTimeMillis() - lastFetchTime) > 20 * 60 * 1000)) {
            lastFetchTime = System.currentTimeMillis()
            return CompanionChatListRequest().requestList(true).catchError(false).doOnNext(GroupOrdersConsumer).map(OrdersToUnitMapper)
        }
        return Observable.empty()
    }

    fun getUserOrders(userId: String): List<Order> {
        val orders = orders[userId]
        // A cached empty list also counts as a hit, so users set to empty by put or by grouping
        // are not requested again.
        if (orders != null) return orders
        val lastRequestTime = lastRequestTimes[userId]
        if (lastRequestTime == null || System.currentTimeMillis() - lastRequestTime >= 5 * 60 * 1000) {
            lastRequestTimes[userId] = System.currentTimeMillis()
            // The subscription only logs errors; the result is not written to the cache here.
            requestUserOrders(userId).subscribe({ }, { Timber.e(it) }).addTo(UserService.disposables)
        }
        return emptyList()
    }

    /** The server's answer whether a user can be chatted with: "1" keeps their orders, any other clears them. */
    fun put(userId: String, canChat: String) {
        if (canChat != "1") cacheUserOrders(userId, emptyList())
    }

    fun cacheUserOrders(userId: String, orders: List<Order>) {
        this@OrderCache.orders[userId] = orders
        EventBus.post(OrderChanged(userId, orders))
    }

    fun requestUserOrders(userId: String): Observable<IsInService> {
        if (userId !in requestingUserIds) {
            requestingUserIds.add(userId)
            // The id is removed on the first item, on error, on completion or on disposal, so a
            // later call can request again.
            return CanChatRequest(userId).request().doOnNext(RemoveRequestOnNext(userId)).doOnError(RemoveRequestOnError(userId)).doOnComplete(RemoveRequestOnComplete(userId)).doOnDispose(RemoveRequestOnDispose(userId))
        }
        return Observable.empty()
    }

    class RemoveRequestOnNext(private val userId: String) : Consumer<IsInService> {
        override fun accept(t: IsInService) {
            requestingUserIds.remove(userId)
        }
    }

    class RemoveRequestOnError(private val userId: String) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            requestingUserIds.remove(userId)
        }
    }

    class RemoveRequestOnComplete(private val userId: String) : Action {
        override fun run() {
            requestingUserIds.remove(userId)
        }
    }

    class RemoveRequestOnDispose(private val userId: String) : Action {
        override fun run() {
            requestingUserIds.remove(userId)
        }
    }

    object GroupOrdersConsumer : Consumer<List<Order>> {
        override fun accept(t: List<Order>) {
            // Example: before is {a:[o1]} and the new list groups to {b:[o2]}; both a and b are
            // announced, and a is stored with an empty list.
            val before = orders.toMap()
            orders.clear()
            orders = t.groupBy { it.user_id }.toMutableMap()
            Timber.e("orders:  $orders")
            // Each user whose open orders changed is announced, so their screens reload.
            (before.keys + orders.keys).filter { before[it] != orders[it] }.forEach { cacheUserOrders(it, orders[it] ?: emptyList()) }
        }
    }

    object OrdersToUnitMapper : Function<List<Order>, Unit> {
        /**
         * Drops the list, so subscribers only learn that a refresh arrived.
         */
        override fun apply(t: List<Order>) {
        }
    }

}
