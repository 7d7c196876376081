/*
 * The coin balance, kept as a string that defaults to "0".
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class CoinNumber(var coins_count: String = "0") : BaseContent()
