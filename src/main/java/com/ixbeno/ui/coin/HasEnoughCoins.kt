/*
 * Immutable value holding one order id; equality compares that id.
 */
package com.ixbeno.ui.coin

data class HasEnoughCoins(val orderId: String)
