/*
 * Shows up to four feature-boost price options in fixed slots, along with a countdown, all driven
 * by the view model's `model` stream. `initBinding` subscribes to that stream. The `progress` flag
 * toggles the loading dialog, the `prices` list fills or hides the slots, and the four time fields
 * show or hide the countdown. Clicking a slot selects it and opens a confirmation dialog. On a
 * positive answer, the slot's price is compared with the current coins: enough coins pushes a
 * `BuyFeatureAction` into `viewModel.action`, otherwise the coin purchase screen opens. Every
 * subscription is added to `disposables`, and `OnCreate` is sent only after all of them are
 * attached.
 */
package com.ixbeno.ui.feature

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds.days
import com.ixbeno.ViewIds.expiryDateLayout
import com.ixbeno.ViewIds.featureBoost0
import com.ixbeno.ViewIds.featureBoost1
import com.ixbeno.ViewIds.featureBoost2
import com.ixbeno.ViewIds.featureBoost3
import com.ixbeno.ViewIds.featureCoins0
import com.ixbeno.ViewIds.featureCoins1
import com.ixbeno.ViewIds.featureCoins2
import com.ixbeno.ViewIds.featureCoins3
import com.ixbeno.ViewIds.featureOff0
import com.ixbeno.ViewIds.featureOff1
import com.ixbeno.ViewIds.featureOff2
import com.ixbeno.ViewIds.featureOff3
import com.ixbeno.ViewIds.hours
import com.ixbeno.ViewIds.mins
import com.ixbeno.ViewIds.priceLayout1
import com.ixbeno.ViewIds.priceLayout2
import com.ixbeno.ViewIds.priceLayout3
import com.ixbeno.ViewIds.priceLayout4
import com.ixbeno.ViewIds.seconds
import com.ixbeno.content.response.FeaturePrice
import com.ixbeno.dialog.FeatureDialog
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.pay.PayRoute
import io.reactivex.Observable

/**
 * Suppresses lint's warning about setting concatenated text on a `TextView`, as the coin labels
 * and countdown numbers below do.
 */
@SuppressLint("SetTextI18n")
class FeatureActivity : BaseActivity<FeatureViewModel, FeatureModel>() {
    /**
     * The view model is built directly with the activity instead of being obtained from a
     * provider.
     */
    override val viewModel: FeatureViewModel = FeatureViewModel()
    override val layoutId: Int = R.layout.activity_feature

    /**
     * Only the action bar title is set here; all views are wired in `initBinding`.
     */
    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.title = (ResourceUtils.getString(R.string.get_featured))
    }

    override fun initBinding() {
        // Subscribed with no handlers, so only the call's side effects matter. The purchase checks
        // below read `CoinManager.currentCoins()`.
        CoinManager.loadCoinNumber().subscribe().addTo(disposables)

        // `distinctUntilChanged` keeps repeated emissions with the same flag from showing or
        // dismissing the loading dialog again.
        viewModel.model.map { it.progress }
            .distinctUntilChanged()
            .subscribe {
                if (it) loadingDialog.show()
                else loadingDialog.dismiss()
            }.addTo(disposables)

        // There is no `distinctUntilChanged` here, so every model emission re-renders all slots.
        viewModel.model.map { it.prices }
            .subscribe {
                // The list size picks how many leading slots are filled, and the rest are hidden.
                // With two prices, slots 1 and 2 are rendered and slots 3 and 4 are hidden. With
                // five or more, only the first four are used.
                if (it.size > 3) {
                    renderFirstPrice(it[0])
                    renderSecondPrice(it[1])
                    renderThirdPrice(it[2])
                    renderFourthPrice(it[3])
                } else if (it.size > 2) {
                    renderFirstPrice(it[0])
                    renderSecondPrice(it[1])
                    renderThirdPrice(it[2])
                    // `INVISIBLE` rather than `GONE`, so the hidden slot keeps its space in the
                    // layout.
                    findViewById<RelativeLayout>(priceLayout4).visibility = View.INVISIBLE
                } else if (it.size > 1) {
                    renderFirstPrice(it[0])
                    renderSecondPrice(it[1])
                    findViewById<RelativeLayout>(priceLayout3).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout4).visibility = View.INVISIBLE
                } else if (it.isNotEmpty()) {
                    renderFirstPrice(it[0])
                    findViewById<RelativeLayout>(priceLayout2).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout3).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout4).visibility = View.INVISIBLE
                } else {
                    // An empty price list hides all four slots.
                    findViewById<RelativeLayout>(priceLayout1).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout2).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout3).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(priceLayout4).visibility = View.INVISIBLE
                }
            }.addTo(disposables)

        // `distinctUntilChanged` compares whole model objects, not just the four time fields. It
        // therefore suppresses only a repeat of an equal model.
        viewModel.model.filter { it.day == 0 && it.hour == 0 && it.mins == 0 && it.seconds == 0 }
            .distinctUntilChanged()
            .subscribe {
                findViewById<LinearLayout>(expiryDateLayout).visibility = View.GONE
            }.addTo(disposables)
        // Any nonzero field shows the countdown. The raw numbers are written with no padding, so 0
        // days and 5 hours shows "0" and "5".
        viewModel.model.filter { it.day != 0 || it.hour != 0 || it.mins != 0 || it.seconds != 0 }
            .subscribe {
                findViewById<LinearLayout>(expiryDateLayout).visibility =
                    View.VISIBLE
                findViewById<TextView>(days).text = it.day.toString()
                findViewById<TextView>(hours).text = it.hour.toString()
                findViewById<TextView>(mins).text = it.mins.toString()
                findViewById<TextView>(seconds).text = it.seconds.toString()
            }.addTo(disposables)

        // The slot is marked selected before the dialog opens. The dialog receives the texts
        // already rendered into this slot's labels, so it shows what the user sees.
        findViewById<RelativeLayout>(priceLayout1).clicks()
            .flatMap {
                findViewById<RelativeLayout>(priceLayout1).isSelected = true
                findViewById<RelativeLayout>(priceLayout2).isSelected = false
                findViewById<RelativeLayout>(priceLayout3).isSelected = false
                findViewById<RelativeLayout>(priceLayout4).isSelected = false
                FeatureDialog(
                    this,
                    findViewById<TextView>(featureBoost0).text.toString(),
                    findViewById<TextView>(featureCoins0).text.toString(),
                )
                    .showForResult()
            }
            .filter { it == DialogAction.POSITIVE }
            .flatMap {
                // Index 0 is the price behind slot 1. Both the price and the coin count must parse
                // as integers. For example, a price of "50" with 80 coins buys, while a price of
                // "50" with 30 coins goes to the coin screen.
                if (viewModel.currentModel().prices[0].price.toInt() <= CoinManager.currentCoins().toInt()) {
                    // The success toast is posted when the purchase is confirmed here, before the
                    // action reaches the view model.
                    EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.success)))
                    RxUtils.just(BuyFeatureAction(viewModel.currentModel().prices[0].feature_id))
                } else {
                    // In this slot's chain only, the coin screen opens just when
                    // `UserService.getUser()` returns non-null. Either way, the branch emits
                    // nothing.
                    if(UserService.getUser() != null){
                        CoinActivity.start(this, PayRoute.FeatureBuy)
                    }
                    // The empty observable completes without an item, so nothing reaches
                    // `viewModel.action`, and the click stream keeps waiting for the next click.
                    Observable.empty<BuyFeatureAction>()
                }
            }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // Same flow as slot 1, using index 1 and the `featureBoost1`/`featureCoins1` labels.
        findViewById<RelativeLayout>(priceLayout2).clicks()
            .flatMap {
                findViewById<RelativeLayout>(priceLayout1).isSelected = false
                findViewById<RelativeLayout>(priceLayout2).isSelected = true
                findViewById<RelativeLayout>(priceLayout3).isSelected = false
                findViewById<RelativeLayout>(priceLayout4).isSelected = false
                FeatureDialog(
                    this,
                    findViewById<TextView>(featureBoost1).text.toString(),
                    findViewById<TextView>(featureCoins1).text.toString(),
                )
                    .showForResult()
            }
            .filter { it == DialogAction.POSITIVE }
            .flatMap {
                // Index 1 must match slot 2; the price and the coin count must both parse as
                // integers.
                if (viewModel.currentModel().prices[1].price.toInt() <= CoinManager.currentCoins().toInt()) {
                    EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.success)))
                    RxUtils.just(BuyFeatureAction(viewModel.currentModel().prices[1].feature_id))
                } else {
                    // Here the coin screen opens with no check on the current user.
                    CoinActivity.start(this, PayRoute.FeatureBuy)
                    Observable.empty<BuyFeatureAction>()
                }
            }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // Same flow as slot 1, using index 2 and the `featureBoost2`/`featureCoins2` labels.
        findViewById<RelativeLayout>(priceLayout3).clicks()
            .flatMap {
                findViewById<RelativeLayout>(priceLayout1).isSelected = false
                findViewById<RelativeLayout>(priceLayout2).isSelected = false
                findViewById<RelativeLayout>(priceLayout3).isSelected = true
                findViewById<RelativeLayout>(priceLayout4).isSelected = false
                FeatureDialog(
                    this,
                    findViewById<TextView>(featureBoost2).text.toString(),
                    findViewById<TextView>(featureCoins2).text.toString(),
                )
                    .showForResult()
            }
            .filter { it == DialogAction.POSITIVE }
            .flatMap {
                // Index 2 must match slot 3; the price and the coin count must both parse as
                // integers.
                if (viewModel.currentModel().prices[2].price.toInt() <= CoinManager.currentCoins().toInt()) {
                    EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.success)))
                    RxUtils.just(BuyFeatureAction(viewModel.currentModel().prices[2].feature_id))
                } else {
                    // Here the coin screen opens with no check on the current user.
                    CoinActivity.start(this, PayRoute.FeatureBuy)
                    Observable.empty<BuyFeatureAction>()
                }
            }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // Same flow as slot 1, using index 3 and the `featureBoost3`/`featureCoins3` labels.
        findViewById<RelativeLayout>(priceLayout4).clicks()
            .flatMap {
                findViewById<RelativeLayout>(priceLayout1).isSelected = false
                findViewById<RelativeLayout>(priceLayout2).isSelected = false
                findViewById<RelativeLayout>(priceLayout3).isSelected = false
                findViewById<RelativeLayout>(priceLayout4).isSelected = true
                FeatureDialog(
                    this,
                    findViewById<TextView>(featureBoost3).text.toString(),
                    findViewById<TextView>(featureCoins3).text.toString(),
                )
                    .showForResult()
            }
            .filter { it == DialogAction.POSITIVE }
            .flatMap {
                // Index 3 must match slot 4; the price and the coin count must both parse as
                // integers.
                if (viewModel.currentModel().prices[3].price.toInt() <= CoinManager.currentCoins().toInt()) {
                    EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.success)))
                    RxUtils.just(BuyFeatureAction(viewModel.currentModel().prices[3].feature_id))
                } else {
                    // Here the coin screen opens with no check on the current user.
                    CoinActivity.start(this, PayRoute.FeatureBuy)
                    Observable.empty<BuyFeatureAction>()
                }
            }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // Sent last so that any state it triggers reaches subscriptions that are already attached.
        viewModel.action.onNext(FeatureEvent.OnCreate)
    }

    // Boost label for a duration in seconds: whole days, otherwise hours (at least one).
    private fun formatDuration(seconds: Int): String {
        // 86400 is the number of seconds in a day. Integer division drops the remainder, so 172800
        // gives 2 days and 100000 gives 1 day.
        if (seconds >= 86400) {
            val days = seconds / 86400
            // Exactly one day uses the singular string resource, and any larger count uses the
            // plural one.
            if (days == 1) {
                return ResourceUtils.getString(R.string.feature_boost) + String.format(
                    ResourceUtils.getString(
                        R.string
                            .for_number_day
                    ), days
                )
            }
            // Each label is the `feature_boost` prefix followed by the formatted duration string.
            return ResourceUtils.getString(R.string.feature_boost) + String.format(
                ResourceUtils.getString(
                    R.string
                        .for_number_days
                ), days
            )
        }

        // 3600 is the number of seconds in an hour. Anything under two hours, including 0 or
        // negative input, comes out as 1. For example, 1800 gives 1 hr and 7200 gives 2 hrs.
        val hours = (seconds / 3600).coerceAtLeast(1)

        // One hour uses the singular string resource, and more than one uses the plural.
        return if (hours == 1) {
            ResourceUtils.getString(R.string.feature_boost) + String.format(
                ResourceUtils.getString(
                    R.string
                        .for_number_hr
                ), hours
            )
        } else {
            ResourceUtils.getString(R.string.feature_boost) + String.format(
                ResourceUtils.getString(
                    R.string
                        .for_number_hrs
                ), hours
            )
        }
    }


    /**
     * Fills slot 1 from one price. The slot is made visible, the boost label is set from the
     * duration or the name, then the coin price is set, then the discount badge. This undoes any
     * earlier hiding by the price subscription.
     */
    private fun renderFirstPrice(price: FeaturePrice) {
        findViewById<RelativeLayout>(priceLayout1).visibility = View.VISIBLE
        // A non-numeric or empty `effective_duration` makes `toIntOrNull` return null, so the
        // price's `name` is shown instead.
        price.effective_duration.toIntOrNull()?.let {
            findViewById<TextView>(featureBoost0).text = formatDuration(it)
        } ?: run {
            findViewById<TextView>(featureBoost0).text = price.name
        }
        findViewById<TextView>(featureCoins0).text =
            "${price.price} ${ResourceUtils.getString(R.string.coins)}"
        // The emptiness check runs before `toInt`, so an empty discount hides the badge instead of
        // being parsed. A discount of "0" also hides it.
        if (price.discount.isNotEmpty() && price.discount.toInt() > 0) {
            findViewById<TextView>(featureOff0).visibility = View.VISIBLE
            findViewById<TextView>(featureOff0).text =
                String.format(ResourceUtils.getString(R.string.coins_off), price.discount.toInt())
        } else {
            // `INVISIBLE` keeps the badge's space, so the slot layout does not shift.
            findViewById<TextView>(featureOff0).visibility = View.INVISIBLE
        }
    }

    /**
     * Fills slot 4 with the same steps as slot 1. Its labels use index 3 (`featureBoost3`,
     * `featureCoins3`, `featureOff3`) while the layout is `priceLayout4`.
     */
    private fun renderFourthPrice(price: FeaturePrice) {
        findViewById<RelativeLayout>(priceLayout4).visibility = View.VISIBLE
        price.effective_duration.toIntOrNull()?.let {
            findViewById<TextView>(featureBoost3).text = formatDuration(it)
        } ?: run {
            findViewById<TextView>(featureBoost3).text = price.name
        }
        findViewById<TextView>(featureCoins3).text =
            "${price.price} ${ResourceUtils.getString(R.string.coins)}"
        // The emptiness check comes first so an empty discount is never parsed; zero or less hides
        // the badge.
        if (price.discount.isNotEmpty() && price.discount.toInt() > 0) {
            findViewById<TextView>(featureOff3).visibility = View.VISIBLE
            findViewById<TextView>(featureOff3).text =
                String.format(ResourceUtils.getString(R.string.coins_off), price.discount.toInt())
        } else {
            findViewById<TextView>(featureOff3).visibility = View.INVISIBLE
        }
    }

    /**
     * Fills slot 2 with the same steps as slot 1, using the index-1 labels and `priceLayout2`.
     */
    private fun renderSecondPrice(price: FeaturePrice) {
        findViewById<RelativeLayout>(priceLayout2).visibility = View.VISIBLE
        price.effective_duration.toIntOrNull()?.let {
            findViewById<TextView>(featureBoost1).text = formatDuration(it)
        } ?: run {
            findViewById<TextView>(featureBoost1).text = price.name
        }
        findViewById<TextView>(featureCoins1).text =
            "${price.price} ${ResourceUtils.getString(R.string.coins)}"
        // The emptiness check comes first so an empty discount is never parsed; zero or less hides
        // the badge.
        if (price.discount.isNotEmpty() && price.discount.toInt() > 0) {
            findViewById<TextView>(featureOff1).visibility = View.VISIBLE
            findViewById<TextView>(featureOff1).text =
                String.format(ResourceUtils.getString(R.string.coins_off), price.discount.toInt())
        } else {
            findViewById<TextView>(featureOff1).visibility = View.INVISIBLE
        }
    }

    /**
     * Fills slot 3 with the same steps as slot 1, using the index-2 labels and `priceLayout3`.
     */
    private fun renderThirdPrice(price: FeaturePrice) {
        findViewById<RelativeLayout>(priceLayout3).visibility = View.VISIBLE
        price.effective_duration.toIntOrNull()?.let {
            findViewById<TextView>(featureBoost2).text = formatDuration(it)
        } ?: run {
            findViewById<TextView>(featureBoost2).text = price.name
        }
        findViewById<TextView>(featureCoins2).text =
            "${price.price} ${ResourceUtils.getString(R.string.coins)}"
        // The emptiness check comes first so an empty discount is never parsed; zero or less hides
        // the badge.
        if (price.discount.isNotEmpty() && price.discount.toInt() > 0) {
            findViewById<TextView>(featureOff2).visibility = View.VISIBLE
            findViewById<TextView>(featureOff2).text =
                String.format(ResourceUtils.getString(R.string.coins_off), price.discount.toInt())
        } else {
            findViewById<TextView>(featureOff2).visibility = View.INVISIBLE
        }
    }
}
