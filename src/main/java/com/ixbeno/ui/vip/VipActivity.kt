/*
 * Shows a premium subscription screen: a looping carousel of benefit pages with cross-fading
 * backgrounds that advances on a timer, above up to four plan tiles that each start a purchase.
 * initView does all setup in one pass. It builds parallel title, image, description and background
 * lists for the current user type and trims them according to the launch extras. It then wires the
 * pager adapter, the scroll listener, the timer and the touch listener, and fills the plan tiles
 * from the plan map. Rx subscriptions are added to disposables, and a purchase-success event
 * closes the screen.
 */
package com.ixbeno.ui.vip

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.parameters
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.PurchaseVipSuccess
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.transparentStatusBar
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.utils.pay.PaymentHelper
import com.ixbeno.utils.pay.VipPriceModel
import com.ixbeno.utils.signUpEnterPremiumContinue
import com.ixbeno.utils.upgradeNoVisitorContinue
import com.ixbeno.widgets.PremiumCircleIndicator
import com.ixbeno.widgets.ViewPagerFixed
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor

class VipActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_vip

    /**
     * Plan map, read once on first access; the tiles look up key 0 for the trial and keys 1, 3 and
     * 6 for the paid plans.
     */
    private val list by lazy {
        VipPriceRequest.planMap()
    }

    /**
     * Launch extra "data". A tile click logs signUpEnterPremiumContinue when it is 0,
     * upgradeNoVisitorContinue when it is 1, and nothing for any other value; 0 also lets
     * showTrial pass without checking purchase state.
     */
    private val type by lazy {
        intent.getIntExtra("data", 0)
    }

    /**
     * Launch extra "data1"; when it is false, which is the default, the last entry of every
     * carousel list is removed before the pager is built.
     */
    private val showAll by lazy {
        intent.getBooleanExtra("data1", false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Slide-up entry animation; finish applies the matching slide-down exit.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        val close = findViewById<ImageView>(ViewIds.close)
        transparentStatusBar(close)
        PayRouteManager.go()

        val title = ArrayList<String>()
        val image = ArrayList<Int>()
        val description = ArrayList<String>()
        val background = ArrayList<Int>()
        // Type-D users get ten benefit images and other users get eight, each with its own title
        // and description arrays; every page reads all four lists at the same wrapped index.
        if (UserService.isTypeD()) {
            R.array.daddy_renew_arr.stringArray.forEach {
                title.add(it)
            }
            //权益图
        image.addAll(listOf(R.mipmap.ic_premium_vip_medal_new, R.mipmap.ic_premium_message_new, R.mipmap.ic_superlike,
            R.mipmap.ic_premium_visitors_new, R.mipmap.ic_premium_contact_info_new, R.mipmap.ic_premium_free_view_new,
            R.mipmap.ic_premium_traceless_visit_new, R.mipmap.ic_premium_control_see_you_new, R.mipmap.ic_premium_block_message_new,
            R.mipmap.ic_premium_all_privileges_new))
        //背景图
        background.addAll(listOf(R.mipmap.bg_premium_medal, R.mipmap.bg_premium_moments, R.mipmap.bg_premium_superlike,
            R.mipmap.bg_premium_moments, R.mipmap.bg_premium_contact, R.mipmap.bg_premium_match,
            R.mipmap.bg_premium_video, R.mipmap.bg_premium_moments, R.mipmap.bg_premium_message,
            R.mipmap.bg_premium_visitors, R.mipmap.bg_premium_contact))
        //描述
        R.array.daddy_premium_description_arr.stringArray.forEach {
            description.add(it)
        }
        } else {
            R.array.baby_renew_arr.stringArray.forEach {
                title.add(it)
            }
            //权益图
            image.addAll(listOf(R.mipmap.ic_premium_vip_medal_new, R.mipmap.ic_premium_message_new, R.mipmap.ic_superlike,
                R.mipmap.ic_premium_visitors_new, R.mipmap.ic_premium_free_view_new,
                R.mipmap.ic_premium_traceless_visit_new, R.mipmap.ic_premium_block_message_new,
                R.mipmap.ic_premium_all_privileges_new))
            //背景图
            background.addAll(listOf(R.mipmap.bg_premium_medal, R.mipmap.bg_premium_moments, R.mipmap.bg_premium_superlike,
                R.mipmap.bg_premium_moments, R.mipmap.bg_premium_contact, R.mipmap.bg_premium_match,
                R.mipmap.bg_premium_video, R.mipmap.bg_premium_moments, R.mipmap.bg_premium_message,
                R.mipmap.bg_premium_visitors, R.mipmap.bg_premium_contact))
            //描述
            R.array.baby_premium_description_arr.stringArray.forEach {
                description.add(it)
            }
        }

        // Removes the final entry from all four lists together so their indices stay aligned; the
        // all-privileges image is last in both image lists, so without showAll its page with the
        // "all" link never appears.
        if (!showAll) {
            title.removeAt(title.size - 1)
            image.removeAt(image.size - 1)
            description.removeAt(description.size - 1)
            background.removeAt(background.size - 1)
        }

        val viewPager = findViewById<ViewPagerFixed>(ViewIds.viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // Large count so the pages appear to loop
            override fun getCount() = image.size * 1000

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                if (`object` is View) {
                    container.removeView(`object`)
                }
            }

            // Builds one page for each position and wraps the position by image.size, so with 8
            // images position 13 shows entry 5; destroyItem removes the view added here.
            override fun instantiateItem(container: ViewGroup, position: Int): View {
                val view = LayoutInflater.from(this@VipActivity).inflate(R.layout.item_premium_dialog, null)
                container.addView(view)
                view.findViewById<LinearLayout>(ViewIds.linearLayout).gravity = Gravity.CENTER
                val imageId = image[position % image.size]
                view.findViewById<ImageView>(ViewIds.image).setImageResource(imageId)
                view.findViewById<TextView>(ViewIds.title).text = title[position % image.size]
                // The all-privileges page hides its description and shows a link that opens
                // PremiumActivity instead.
                if (imageId == R.mipmap.ic_premium_all_privileges_new) {
                    view.findViewById<TextView>(ViewIds.description).visibility = View.GONE
                    view.findViewById<TextView>(ViewIds.all).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.all).setOnClickListener {
                        view.context.startActivity(Intent(view.context, PremiumActivity::class.java))
                    }
                } else {
                    view.findViewById<TextView>(ViewIds.description).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.all).visibility = View.GONE
                    view.findViewById<TextView>(ViewIds.description).text = description[position % image.size]
                }
                return view
            }
        }

        val indicator = findViewById<PremiumCircleIndicator>(ViewIds.indicator)
        // The indicator receives the real page count image.size, not the adapter's multiplied
        // count.
        indicator.setViewPager(viewPager, image.size)

        val background1 = findViewById<ImageView>(ViewIds.background1)
        val background2 = findViewById<ImageView>(ViewIds.background2)
        // Before any scroll, background2 holds page 0's background.
        background2.setImageResource(background[0])
        // Last scroll offset handled; callbacks that repeat the same offset are skipped.
        var last = 0f
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (last != positionOffset) {
                    // An offset of 0 means the pager has settled on position; whichever image view
                    // is more than half visible takes the settled background at full alpha, and
                    // the other is hidden.
                    if (positionOffset == 0F) {
                        if (background2.alpha > 0.5F) {
                            background2.setImageResource(background[position % image.size])
                            background2.alpha = 1F
                            background1.alpha = 0F
                        } else {
                            background1.setImageResource(background[position % image.size])
                            background1.alpha = 1F
                            background2.alpha = 0F
                        }
                    } else {
                        // Cross-fade between the backgrounds of the two pages being scrolled
                        background1.setImageResource(background[floor((position + positionOffset).toDouble()).toInt() % image.size])
                        // With position 2 and offset 0.25, background1 shows entry 2 at alpha 0.75
                        // and background2 shows entry 3 at alpha 0.25, both wrapped by image.size.
                        background1.alpha = 1 - positionOffset
                        background2.setImageResource(background[ceil((position + positionOffset).toDouble()).toInt() % image.size])
                        background2.alpha = positionOffset
                    }
                    // Updated only when the offset changes, which lets the next distinct offset
                    // through.
                    last = positionOffset
                }
            }

            override fun onPageSelected(position: Int) {
            }
        })

        // Time of the last touch release; it starts at -1 so the very first tick passes the
        // filter.
        var scrolledTime = -1L
        // Auto-advance unless the user touched the pager within the last 4 seconds
        Observable.interval(4, TimeUnit.SECONDS)
            .filter { System.currentTimeMillis() - scrolledTime > 4 * 1000 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Advances one page with animation; the multiplied adapter count lets this keep
                // moving forward while the modulo indexing repeats the content.
                val viewPagerFixed = findViewById<ViewPagerFixed>(ViewIds.viewPager)
                viewPagerFixed.setCurrentItem(viewPagerFixed.currentItem + 1, true)
            }.addTo(disposables)

        viewPager.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Restarts the four-second pause on auto-advance each time the user lifts a finger
                // from the pager.
                scrolledTime = System.currentTimeMillis()
            }
            // Returning false leaves the event unconsumed, so the pager still handles the swipe
            // itself.
            false
        }

        // take(1) makes only the first click call finish.
        findViewById<ImageView>(ViewIds.close).clicks().take(1).subscribe { finish() }.addTo(disposables)

        val vips = listOf(
            findViewById<View>(ViewIds.layout1),
            findViewById<View>(ViewIds.layout2),
            findViewById<View>(ViewIds.layout3),
            findViewById<View>(ViewIds.layout4)
        )
        // Entry under key 0 is treated as the trial plan and may be null.
        val trial = list[0]
        // The trial tile is visible only when showTrial returns true; otherwise it is set to GONE.
        if (trial != null && showTrial(trial)) {
            vips[0].visibility = View.VISIBLE
            // The trial tile shows a one-month label with the after-trial text and the seven-day
            // trial text in place of a price.
            vips[0].findViewById<TextView>(ViewIds.month).text = "1 " + R.string.month.string
            vips[0].findViewById<TextView>(ViewIds.save).setText(if (UserService.isTypeD()) R.string.after_trial else R.string.after_trial_baby)
            vips[0].findViewById<TextView>(ViewIds.totalMoney).setText(R.string.seven_day_trial)
            vips[0].setOnClickListener {
                when (type) {
                    0 -> {
                        val event = signUpEnterPremiumContinue
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                    }
                    1 -> {
                        val event = upgradeNoVisitorContinue
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                    }
                }
                // Buys the trial with its own id, item and title, passing the same -1 final
                // argument as the paid tiles.
                PaymentHelper.purchaseVip(this, trial.id, trial.item, trial.title, -1)
            }
        } else {
            vips[0].visibility = View.GONE
        }
        // getValue throws NoSuchElementException for a missing key, so any non-empty map must
        // contain keys 1, 3 and 6.
        if (list.isNotEmpty()) {
            initPurchase(vips[1], 1, list.getValue(1))
            initPurchase(vips[2], 3, list.getValue(3))
            initPurchase(vips[3], 6, list.getValue(6))
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the slide-down exit replaces the default closing transition.
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down_exit)
    }

    /**
     * Fills one paid-plan tile with its duration label, savings, total price and a click handler
     * that logs the type event and starts the purchase.
     */
    private fun initPurchase(view: View, months: Int, model: VipPriceModel) {
        // Chooses the plural string only above one, so 1 gives "1 month" and 3 gives "3 months".
        view.findViewById<TextView>(ViewIds.month).text = "$months ${if (months > 1) R.string.months.string else R.string.month.string}"
        if (model.save > 0) {
            // The savings text is filled from save_number with model.save.
            view.findViewById<TextView>(ViewIds.save).text = String.format(R.string.save_number.string, model.save)
        } else {
            // A save of zero or less shows a single space instead of savings text.
            view.findViewById<TextView>(ViewIds.save).text = " "
        }
        view.findViewById<TextView>(ViewIds.totalMoney).text = model.totalPrice
        view.setOnClickListener {
            when (type) {
                0 -> {
                    val event = signUpEnterPremiumContinue
                    FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                }
                1 -> {
                    val event = upgradeNoVisitorContinue
                    FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                }
            }
            // The purchase uses this tile's model id, item and title.
            PaymentHelper.purchaseVip(this, model.id, model.item, model.title, -1)
        }
        // Each call registers its own listener for PurchaseVipSuccess, so a non-empty plan map
        // adds three, and any one of them finishes the activity.
        PurchaseVipSuccess::class.java.toObservable().subscribe { finish() }.addTo(disposables)
    }

    /**
     * Returns false for a null model; otherwise it checks both the purchase state and the remote
     * switch.
     */
    private fun showTrial(model: VipPriceModel?): Boolean {
        return model?.let {
            // If getState returns null, the purchase test fails and only type 0 can pass;
            // baby_trial_switch must equal "1" in every case.
            val state = UserService.getState()
            ("0" == state?.is_purchased_vip || type == 0) && "1" == parameters.baby_trial_switch
        } ?: false
    }
}
