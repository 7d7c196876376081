package com.ixbeno.utils.pay

import androidx.core.os.bundleOf
import com.ixbeno.utils.ex.logEvent

/**
 * The offer the user last came from: set where an upgrade or coin offer is shown, and named in the
 * events of the purchase page opening, a purchase starting and succeeding.
 */
object PayRouteManager {
    private var route: PayRoute? = null

    fun setRoute(route: PayRoute?) {
        this.route = route
    }

    fun clearRoute() = setRoute(null)

    /** The purchase page has opened. */
    fun go() = log("pay_show")

    fun start() = log("pay_start")

    fun success() = log("pay_success")

    private fun log(event: String) = event.logEvent(bundleOf("route" to (route?.name ?: "")))
}
