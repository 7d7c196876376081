package com.ixbeno.utils

import com.ixbeno.utils.pay.PayRoute

/** Open the coin screen to pay targetCoin for an order. */
data class GoToCoinActivity(val route: PayRoute, val targetCoin: Int, val needClose: Boolean, val orderId: String)
