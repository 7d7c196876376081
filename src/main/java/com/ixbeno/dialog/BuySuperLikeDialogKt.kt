/*
 * Builds and shows bottom-sheet dialogs for buying super likes with coins. Both functions load the
 * super-like price list, fill three fixed price cards, and let the user select exactly one card.
 * The buy button compares the coin balance with the selected card's coin cost. It then either
 * sends the purchase request and applies the response, or opens CoinActivity when the balance is
 * too low. The first function also adds a looping pager of premium features whose two stacked
 * background images cross-fade while scrolling. Every subscription is added to the caller's
 * CompositeDisposable, and each function returns the dialog already shown.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.google.firebase.analytics.FirebaseAnalytics
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.UserService
import com.ixbeno.content.request.BuySuperLike
import com.ixbeno.network.request.purchase.SuperLikePriceRequest
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.ui.vip.PremiumActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.ex.app
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.pay.PayRoute.SuperLikeCoinRoute
import com.ixbeno.utils.pay.PayRoute.SuperLikeUpgradeRoute
import com.ixbeno.utils.pay.PayRoute.SuperLikeVipCoinRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.widgets.CheckableConstraintLayout
import com.ixbeno.widgets.PremiumCircleIndicator
import com.ixbeno.widgets.ViewPagerFixed
import com.torririx.base.util.ex.ResourceUtils
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.ceil
import kotlin.math.floor
import org.jetbrains.anko.startActivity

/**
 * Returns the shown dialog; buySuccess receives the super_like_count string from the purchase
 * response, and the caller owns disposable and must clear it to drop the price and purchase
 * subscriptions.
 */
fun Context.showBuySuperLikeAndVipDialog(
    disposable: CompositeDisposable,
    buySuccess: (count: String) -> Unit
): MaterialDialog {
    return MaterialDialog(
        this,
        BottomSheet(
            LayoutMode.WRAP_CONTENT
        )
    ).apply {
        customView(
            R.layout.dialog_buy_super_like_vip,
            noVerticalPadding = true,
            scrollable = true
        )
        cornerRadius(12f)
        // The peek height is set in the show listener because the view's height is only known once
        // it is laid out; using the full height opens the sheet without a partially collapsed
        // state.
        setOnShowListener {
            setPeekHeight(view.height)
        }

        val layout = view

        // These four lists are parallel and indexed by page modulo image.size, so title,
        // description and background must each hold at least image.size entries; background
        // entries past image.size are never reached.
        val title = arrayListOf<String>()
        val image = arrayListOf<Int>()
        val description = arrayListOf<String>()

        val background = arrayListOf<Int>()

        // Type D users get 10 feature pages and other users 8; the title and description arrays
        // are chosen to match each image list.
        if (UserService.isTypeD()) {
            title.addAll(ResourceUtils.getStringArray(R.array.daddy_renew_arr).toList())
            image.addAll(
                listOf(
                    R.mipmap.ic_premium_vip_medal_new,
                    R.mipmap.ic_premium_message_new,
                    R.mipmap.ic_superlike,
                    R.mipmap.ic_premium_visitors_new,
                    R.mipmap.ic_premium_contact_info_new,
                    R.mipmap.ic_premium_free_view_new,
                    R.mipmap.ic_premium_traceless_visit_new,
                    R.mipmap.ic_premium_control_see_you_new,
                    R.mipmap.ic_premium_block_message_new,
                    R.mipmap.ic_premium_all_privileges_new
                )
            )

            background.addAll(
                listOf(
                    R.mipmap.bg_premium_medal,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_superlike,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_contact,
                    R.mipmap.bg_premium_match,
                    R.mipmap.bg_premium_video,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_message,
                    R.mipmap.bg_premium_visitors,
                    R.mipmap.bg_premium_contact
                )
            )

            description.addAll(ResourceUtils.getStringArray(R.array.daddy_premium_description_arr).toList())
        } else {
            title.addAll(ResourceUtils.getStringArray(R.array.baby_renew_arr).toList())

            image.addAll(
                listOf(
                    R.mipmap.ic_premium_vip_medal_new,
                    R.mipmap.ic_premium_message_new,
                    R.mipmap.ic_superlike,
                    R.mipmap.ic_premium_visitors_new,
                    R.mipmap.ic_premium_free_view_new,
                    R.mipmap.ic_premium_traceless_visit_new,
                    R.mipmap.ic_premium_block_message_new,
                    R.mipmap.ic_premium_all_privileges_new
                )
            )

            background.addAll(
                listOf(
                    R.mipmap.bg_premium_medal,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_superlike,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_contact,
                    R.mipmap.bg_premium_match,
                    R.mipmap.bg_premium_video,
                    R.mipmap.bg_premium_moments,
                    R.mipmap.bg_premium_message,
                    R.mipmap.bg_premium_visitors,
                    R.mipmap.bg_premium_contact
                )
            )

            description.addAll(ResourceUtils.getStringArray(R.array.baby_premium_description_arr).toList())
        }

        layout.findViewById<ViewPagerFixed>(ViewIds.viewPager).apply {
            adapter = object : PagerAdapter() {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough.
                override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

                // A large page count lets the pager appear to loop over the items
                override fun getCount(): Int = image.size * 1000

                // Removes the view added in instantiateItem; the safe cast makes a non-View object
                // a no-op.
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    (obj as? View)?.let {
                        container.removeView(it)
                    }
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = LayoutInflater.from(this@showBuySuperLikeAndVipDialog)
                        .inflate(R.layout.item_premium_dialog, null)
                    container.addView(view)

                    view.findViewById<LinearLayout>(ViewIds.linearLayout).gravity = Gravity.CENTER

                    // Maps the virtual page to a real item, e.g. position 2005 with 8 images gives
                    // 2005 % 8 = 5, the sixth feature.
                    val im = image[position % image.size]
                    view.findViewById<ImageView>(ViewIds.image).setImageResource(im)
                    view.findViewById<TextView>(ViewIds.title).text = title[position % image.size]

                    // The all-privileges page hides its description and shows a link that opens
                    // PremiumActivity instead.
                    if (im == R.mipmap.ic_premium_all_privileges_new) {
                        view.findViewById<TextView>(ViewIds.description).visibility = View.GONE
                        view.findViewById<TextView>(ViewIds.all).visibility = View.VISIBLE
                        view.findViewById<TextView>(ViewIds.all).setOnClickListener {
                            view.context.startActivity<PremiumActivity>()
                        }
                    } else {
                        view.findViewById<TextView>(ViewIds.description).visibility = View.VISIBLE
                        view.findViewById<TextView>(ViewIds.all).visibility = View.GONE
                        view.findViewById<TextView>(ViewIds.description).text = description[position % image.size]
                    }

                    return view
                }
            }

            // The indicator gets the real item count rather than the pager's multiplied count.
            layout.findViewById<PremiumCircleIndicator>(ViewIds.indicator).setViewPager(this, image.size)

            val background1 = layout.findViewById<ImageView>(ViewIds.background1)
            val background2 = layout.findViewById<ImageView>(ViewIds.background2)
            // Preloads the background for page 2, matching the currentItem set below, so the first
            // frame shows the right image.
            background2.setImageResource(background[2])

            // Remembers the last scroll offset so repeated callbacks with an unchanged offset skip
            // the image work.
            var last = 0f

            // Cross-fades the two background images while the pager scrolls
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (last != positionOffset) {
                        // Offset 0 means the pager has settled; the image that was more visible
                        // (alpha above 0.5) takes the current page's background at full opacity,
                        // so no visible swap occurs.
                        if (positionOffset == 0f) {
                            if (background2.alpha > 0.5) {
                                background2.setImageResource(background[position % image.size])
                                background2.alpha = 1f
                                background1.alpha = 0f
                            } else {
                                background1.setImageResource(background[position % image.size])
                                background1.alpha = 1f
                                background2.alpha = 0f
                            }
                        } else {
                            // Mid-scroll the offset lies strictly between 0 and 1, so floor gives
                            // the left page and ceil the right one; e.g. position 3, offset 0.25
                            // shows background[3] at alpha 0.75 under background[4] at alpha 0.25.
                            background1.setImageResource(background[floor((position + positionOffset).toDouble()).toInt() % image.size])
                            background1.alpha = 1 - positionOffset
                            background2.setImageResource(background[ceil((position + positionOffset).toDouble()).toInt() % image.size])
                            background2.alpha = positionOffset
                        }

                        last = positionOffset
                    }
                }

                override fun onPageSelected(position: Int) {

                }
            })

            // Starts on page 2, which the preloaded background2 already matches.
            currentItem = 2
        }

        // Leads to the premium purchase dialog, tagged with the upgrade route.
        layout.findViewById<TextView>(ViewIds.upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(this@showBuySuperLikeAndVipDialog, route = SuperLikeUpgradeRoute)
        }

        // Three fixed cards; zip below pairs them with the server list and stops at the shorter
        // one, so cards without a price keep their layout defaults and get no listeners.
        val prices = listOf(
            layout.findViewById<View>(ViewIds.price1),
            layout.findViewById(ViewIds.price2),
            layout.findViewById(ViewIds.price3)
        )

        // Only a success handler is given; the subscription joins the caller's disposable, so it
        // is dropped when that is cleared.
        SuperLikePriceRequest.getSuperLikePrices().subscribe { superLikePrices ->
            val zip = prices.zip(superLikePrices)
            // price_discount is read as the percent paid: "80" shows a save label of 20 followed
            // by "%", a non-numeric value counts as 0 and shows 100, and an empty value or "100"
            // hides the label with INVISIBLE so the card keeps its size.
            zip.forEach { (root, superLikePrice) ->
                if (superLikePrice.price_discount != "" && superLikePrice.price_discount != "100") {
                    root.findViewById<TextView>(ViewIds.save).visibility = View.VISIBLE
                    root.findViewById<TextView>(ViewIds.save).text =
                            getString(R.string.save_, (100 - (superLikePrice.price_discount.toIntOrNull() ?: 0)).toString()) + "%"
                } else {
                    root.findViewById<TextView>(ViewIds.save).visibility = View.INVISIBLE
                }

                // Count on the first line and the lowercased super-like label on the second.
                root.findViewById<TextView>(ViewIds.number).text =
                        superLikePrice.super_like_count + "\n" + ResourceUtils.getString(R.string.super_like)
                                .toLowerCase()

                root.findViewById<TextView>(ViewIds.coins).text =
                        superLikePrice.coin_count + " " + ResourceUtils.getString(R.string.coins)

                // Single selection: all three cards are unchecked before this one is checked, and
                // the chosen count is logged as an analytics event.
                root.setOnClickListener {
                    prices.forEach { it.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked = false }
                    root.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked = true

                    FirebaseAnalytics.getInstance(app()).logEvent(AnalyticsEvents.clickBuySuperLike(superLikePrice.super_like_count), null)
                }
            }

            // The checked card's price is found by the card's checked state; with no card selected
            // the click does nothing.
            layout.findViewById<TextView>(ViewIds.buy).setOnClickListener {
                zip.find { it.first.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked }?.let {
                    val payRoute =
                        SuperLikeCoinRoute
                    // Both values are parsed as integers, with unparseable ones counting as 0;
                    // e.g. balance "50" against cost "60" fails and sends the user to buy coins.
                    if ((CoinManager.currentCoins().toIntOrNull() ?: 0)
                        >= (it.second.coin_count.toIntOrNull() ?: 0)
                    ) {
                        // The route is registered before the request, and success() is reported
                        // only after the response has been applied.
                        PayRouteManager.setRoute(payRoute)
                        BuySuperLike(it.second.price_id).request(true).loading()
                            .subscribe { response ->
                                UserService.setSuperLikeCount(response.super_like_count)
                                CoinManager.updateCoins(response.coins_count)

                                PayRouteManager.success()
                                buySuccess(response.super_like_count)

                                dismiss()
                            }
                            .addTo(disposable)
                    } else {
                        // With too few coins the dialog stays open and the coin screen is opened
                        // with the same route.
                        CoinActivity.start(this@showBuySuperLikeAndVipDialog, payRoute)
                    }
                }
            }
        }
            .addTo(disposable)

        show()
    }
}

/**
 * Same price and purchase flow as showBuySuperLikeAndVipDialog, without the feature pager or
 * upgrade button, and tagged with SuperLikeVipCoinRoute instead.
 */
fun Context.showBuySuperLikeDialog(
    disposable: CompositeDisposable,
    buySuccess: (count: String) -> Unit
): MaterialDialog {
    return MaterialDialog(
        this,
        BottomSheet(
            LayoutMode.WRAP_CONTENT
        )
    ).apply {
        customView(
            R.layout.dialog_buy_super_like,
            noVerticalPadding = true,
            scrollable = true
        )
        cornerRadius(12f)
        setOnShowListener {
            // Set on show so the measured height is available and the sheet opens fully expanded.
            setPeekHeight(view.height)
        }

        val layout = view

        // Three fixed cards, paired with prices by zip, so any beyond the list's length stay
        // unfilled.
        val prices = listOf(
            layout.findViewById<View>(ViewIds.price1),
            layout.findViewById(ViewIds.price2),
            layout.findViewById(ViewIds.price3)
        )

        // Only a success handler is given; the subscription is tied to the caller's disposable.
        SuperLikePriceRequest.getSuperLikePrices().subscribe { superLikePrices ->
            val zip = prices.zip(superLikePrices)
            // Discount text works as above: "80" yields a save label of 20 followed by "%", while
            // an empty value or "100" hides it without collapsing the card.
            zip.forEach { (root, superLikePrice) ->
                if (superLikePrice.price_discount != "" && superLikePrice.price_discount != "100") {
                    root.findViewById<TextView>(ViewIds.save).visibility = View.VISIBLE
                    root.findViewById<TextView>(ViewIds.save).text =
                            getString(R.string.save_, (100 - (superLikePrice.price_discount.toIntOrNull() ?: 0)).toString()) + "%"
                } else {
                    root.findViewById<TextView>(ViewIds.save).visibility = View.INVISIBLE
                }

                root.findViewById<TextView>(ViewIds.number).text =
                        superLikePrice.super_like_count + "\n" + ResourceUtils.getString(R.string.super_like)
                                .toLowerCase()

                root.findViewById<TextView>(ViewIds.coins).text =
                        superLikePrice.coin_count + " " + ResourceUtils.getString(R.string.coins)

                // Unchecks every card, checks this one, and logs the selected count.
                root.setOnClickListener {
                    prices.forEach { it.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked = false }
                    root.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked = true

                    FirebaseAnalytics.getInstance(app()).logEvent(AnalyticsEvents.clickBuySuperLike(superLikePrice.super_like_count), null)
                }
            }

            layout.findViewById<TextView>(ViewIds.buy).setOnClickListener {
                // Does nothing unless a card is checked.
                zip.find { it.first.findViewById<CheckableConstraintLayout>(ViewIds.rootLayout).isChecked }?.let {
                    val payRoute =
                        SuperLikeVipCoinRoute
                    // Unparseable balance or cost counts as 0, so an unreadable cost always passes
                    // this check.
                    if ((CoinManager.currentCoins().toIntOrNull() ?: 0)
                        >= (it.second.coin_count.toIntOrNull() ?: 0)
                    ) {
                        PayRouteManager.setRoute(payRoute)
                        // On success, stores the new super-like count and coin balance, reports
                        // success on the route, notifies the caller, then dismisses.
                        BuySuperLike(it.second.price_id).request(true).loading()
                            .subscribe { response ->
                                UserService.setSuperLikeCount(response.super_like_count)
                                CoinManager.updateCoins(response.coins_count)

                                PayRouteManager.success()
                                buySuccess(response.super_like_count)

                                dismiss()
                            }
                            .addTo(disposable)
                    } else {
                        // Too few coins: the dialog stays open while the coin screen opens with
                        // the VIP coin route.
                        CoinActivity.start(this@showBuySuperLikeDialog, payRoute)
                    }
                }
            }
        }
            .addTo(disposable)

        show()
    }
}
