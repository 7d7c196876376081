/*
 * Holds one user's sugar offer for display, deriving its fields from a Sugar response at
 * construction.
 */
package com.ixbeno.items.common

import com.adgvcxz.IModel
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.content.response.Sugar

/**
 * Defaults are computed in order, so price can use isDatumSugar and coinNum. A datum sugar shows
 * the free string. Otherwise an unparsable coin count falls back to 1, so "abc" shows "1 "
 * followed by the coins string.
 */
class SugarUserModel(val userId: String,
                     val username: String,
                     val sugar: Sugar,
                     val isVip: Boolean,
                     var isSelected: Boolean,
                     val sugarId: String = sugar.sugar_id,
                     val datumNum: String = sugar.equal_to_datum_num,
                     val subject: String = sugar.sugar_subject,
                     val image: String = sugar.sugar_big_pic,
                     val isDatumSugar: Boolean = sugar.is_datum_sugar == "1",
                     val coinNum: Int = sugar.equal_to_coin_num.toIntOrNull() ?: 1,
                     val price: String = if (isDatumSugar) ResourceUtils.getString(com.sudy.cougar.R.string.free)
                     else "$coinNum ${ResourceUtils.getString(com.sudy.cougar.R.string.coins)}") : IModel
