package com.ixbeno.items.coin

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.CoinPrice

/** A coin pack row: discount is what the user pays, price the crossed-out full price. */
class CoinListItem(coinPrice: CoinPrice) : RecyclerItemViewModel<CoinListItem.Model>() {

    class Model(private val coinPrice: CoinPrice) : IModel {
        fun coins() = coinPrice.coins_count
        fun discount() = coinPrice.discount
        fun price() = coinPrice.price
        fun productId() = coinPrice.price_id
    }

    override val initModel = Model(coinPrice)
}
