/*
 * Carries a coin amount as text; equality compares that text alone.
 */
package com.ixbeno.utils

data class CoinPurchaseSuccess(val coins: String)
