/*
 * Decides whether the current user may message a given user, and remembers each verdict so later
 * changes can be announced. checkPermission2 combines the cached orders for that user, the strict
 * message permission and the user's details into a MessageOrder, and stores the verdict in a map
 * keyed by user id. checkCompanion reloads orders before deciding, unless a parameter closes the
 * companion feature. listen resets all stores, then re-checks each changed user already in the map
 * and posts an event when the verdict flips.
 */
package com.ixbeno.utils

import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.parameters
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable

object MessageManager {

  /**
   * Last verdict per user id; listen only reports on ids found here.
   */
  private val cache = mutableMapOf<String, Boolean>()

  fun isPermitted(userId: String, filter: (MessagePermission) -> Boolean): Boolean {
    return checkPermission2(userId, filter).canChat
  }

  fun checkCompanion(userId: String): Observable<MessageOrder> {
    return if (parameters.companion_is_close == "1") {
      ShowFailedToast(R.string.companion_close_action_toast.string).post()
      // With the feature closed, the answer is "not permitted" with no permission, built from
      // orders already cached without a request.
      MessageOrder(false, null, OrderCache.getUserOrders(userId)).just()
    } else {
      // The filter rejects everything, so only the built-in rules can grant chat.
      OrderCache.requestUserOrders(userId).loading().map { checkPermission2(userId) { false } }
    }
  }

  fun checkPermission2(
      userId: String,
      filter: (MessagePermission) -> Boolean
  ): MessageOrder {
    val orders = OrderCache.getUserOrders(userId)
    val strictMessagePermission = UserService.getStrictMessagePermission()
    // TimedPrivilege records false and falls through to the final return, so it never grants chat.
    when (strictMessagePermission) {
      is MessagePermission.TimedPrivilege -> cache[userId] = false
      else -> {
        // Checks run in order: open companion with orders, special user, a permission that
        // proceeds or passes the filter, then mutual like.
        if (parameters.companion_is_close == "0" && orders.isNotEmpty()) {
          cache[userId] = true
          return MessageOrder(
              true,
              MessagePermission.InService(orders),
              orders
          )
        } else if (ChatTargetChecker.isSpecialUser(userId) || userId == "3269") {
          cache[userId] = true
          return MessageOrder(true, MessagePermission.Allowed, orders)
        } else if (strictMessagePermission.canProceed() || filter(strictMessagePermission)) {
          cache[userId] = true
          return MessageOrder(true, strictMessagePermission, orders)
        } else {
          // Each side must like or super like the other; missing details mean the answer is "not
          // permitted".
          val targetDetail = UserDetailRepository.getUserDetail(userId)
          if (targetDetail != null
              && (targetDetail.is_liked == "1" || targetDetail.is_super_liked == "1")
              && (targetDetail.is_like_me == "1" || targetDetail.is_super_like_me == "1")
          ) {
            cache[userId] = true
            return MessageOrder(
                true,
                MessagePermission.Allowed,
                orders
            )
          }
          cache[userId] = false
          return MessageOrder(
              false,
              strictMessagePermission,
              orders
          )
        }
      }
    }
    return MessageOrder(false, strictMessagePermission, orders)
  }

  fun listen() {
    // Stores are cleared before subscribing so old verdicts are not compared.
    OrderCache.clear()
    UserDetailRepository.clear()
    cache.clear()
    Observable.merge(
        UserDetailChanged::class.java.toObservable().map { it.userId },
        OrderChanged::class.java.toObservable().map { it.userId }
    )
        .doOnSubscribe {
          OrderCache.refreshCompanionList(true)
              .subscribe()
              .addTo(UserService.disposables)
        }
        // only users already checked whose permission has changed since
        .filter {
          if (cache.containsKey(it)) {
            // isPermitted also overwrites the stored verdict, so one flip is posted once, not on
            // every later event.
            cache[it] != isPermitted(it) { false }
          } else {
            false
          }
        }
        .doOnNext {
          MessagePermissionChanged(it).post()
        }
        .subscribe()
        .addTo(UserService.disposables)
  }
}
