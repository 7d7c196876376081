/*
 * Shows the coin balance and a list of coin prices loaded by CoinPriceRequest, each drawn as a
 * CoinListItem in an ItemCoinView. Callers store a PayRoute in PayRouteManager before launch, and
 * initView calls PayRouteManager.go() after the base setup. Each CoinPurchaseSuccess event plays
 * the purchase animation, refreshes the balance and compares it with the target passed in the
 * intent. Both subscriptions are held in disposables.
 */
package com.ixbeno.ui.coin

import android.content.Context
import android.os.Bundle
import androidx.core.view.isVisible
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.response.CoinPrice
import com.ixbeno.items.coin.CoinListItem
import com.ixbeno.items.coin.ItemCoinView
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.CoinPriceRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.CoinPurchaseSuccess
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.ac_get_coins.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class CoinActivity : BaseRequestListActivity<CoinPrice>() {

    override val layoutId = R.layout.ac_get_coins

    /**
     * The keys "data", "data1" and "data2" must match those written in startForOrder. When the
     * screen is opened through start(), none are set, so the defaults 0, false and "" apply.
     */
    private val targetCoin by lazy { intent.getIntExtra("data", 0) }
    private val needClose by lazy { intent.getBooleanExtra("data1", false) }
    private val orderId by lazy { intent.getStringExtra("data2")?: "" }

    companion object {

        // Once the balance reaches targetCoin, HasEnoughCoins is posted for orderId
        fun startForOrder(context: Context, targetCoin: Int, needClose: Boolean, orderId: String, route: PayRoute) {
            PayRouteManager.setRoute(route)
            context.startActivity<CoinActivity>("data" to targetCoin, "data1" to needClose, "data2" to orderId)
        }
        /**
         * Passes no extras, so targetCoin is 0 and every purchase event reaches the HasEnoughCoins
         * branch with an empty orderId.
         */
        fun start(context: Context, from: PayRoute? = null) {
            from?.apply {
                PayRouteManager.setRoute(from)
            }
            context.startActivity<CoinActivity>()
        }
    }


    override fun createRequest(): BaseRequest2<CoinPrice> {
        return CoinPriceRequest()
    }

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemCoinView {
        return ItemCoinView(this)
    }

    /**
     * Each price becomes one item, emitted as a single-value Observable.
     */
    override fun createItemViewModel(i: Int, model: CoinPrice): Observable<RecyclerItemViewModel<out IModel>> {
        return CoinListItem(model).just()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        PayRouteManager.go()

        supportActionBar?.apply {
            setTitle(R.string.get_coins.string)
        }

        // Shows the locally known balance at once; the loadCoinNumber result further down
        // overwrites it.
        coinNumber.text = CoinManager.currentCoins()

        // The free-coins entry is hidden for UserService.isTypeD() users.
        ac_get_coins_enter_free_layout.isVisible = !UserService.isTypeD()

        freeCoins.setOnClickListener {
            startActivity<FreeCoinActivity>()
        }

        // Views are updated only after a 200 ms delay on the main thread. The cast requires
        // ac_get_coins_fragment to be a GetCoinsAnimFragment.
        CoinPurchaseSuccess::class.java.toObservable()
                .map { it.coins }
                .subscribe { purchaseCoinsNumber ->
                    1.just().delay(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                (supportFragmentManager.findFragmentById(R.id.ac_get_coins_fragment) as GetCoinsAnimFragment).start(purchaseCoinsNumber)
                                coinNumber.text = CoinManager.currentCoins()
                                // A balance that does not parse as an integer counts as 0. For
                                // example, balance "12" with targetCoin 10 posts the event, but
                                // "abc" with targetCoin 10 does not.
                                if ((CoinManager.currentCoins().toIntOrNull() ?: 0) >= this.targetCoin) {
                                    HasEnoughCoins(orderId).post()
                                    // When needClose is false the screen stays open, and each
                                    // later purchase that meets the target posts the event again.
                                    if (this.needClose) {
                                        finish()
                                    }
                                }

                            }
                            .addTo(disposables)
                }
                .addTo(disposables)

        // Replaces the balance text with coins_count once CoinManager's load emits.
        CoinManager.loadCoinNumber()
            .subscribe {
                coinNumber.text = it.coins_count
            }
            .addTo(disposables)
    }
}
