/*
 * Shows a full-screen premium upsell: a looping carousel of feature pages over a cross-fading
 * background, with buy and close buttons. initView picks icon, title, description and background
 * lists by user type (type D or not) and feeds them to a PagerAdapter that indexes them modulo the
 * icon count. A scroll listener blends two stacked background images, and a 4-second Rx interval
 * advances the pager unless a touch ended recently, sharing the scrolledTime local with the touch
 * listener. Buying goes through PaymentHelper with the lazily chosen product, a PurchaseVipSuccess
 * event closes the screen, and closing may schedule DelayedTrialRunnable to post the trial dialog
 * event.
 */
package com.ixbeno.ui.register

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray as stringArr
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.parameters
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.PurchaseVipSuccess
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.transparentStatusBar
import com.ixbeno.utils.pay.PaymentHelper
import com.ixbeno.utils.pay.VipPriceModel as PaymentProduct
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.widgets.PremiumCircleIndicator
import com.ixbeno.widgets.ViewPagerFixed
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor

class RegisterVipActivity : EmptyActivity() {
    override val layoutId = R.layout.dialog_register_vip

    /**
     * Pairs the slide-down exit animation with the slide-up entry set in initView, so every path
     * that closes the screen animates the same way.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down_exit)
    }

    private fun isTrialEligible(): Boolean {
        return false
    }

    /**
     * Resolved once on first access from entry 0 of VipPriceRequest.planMap(); it is nullable, so
     * purchase2, showTrialDialog2 and the price label each guard against null.
     */
    private val model: PaymentProduct? by lazy {
        if (isTrialEligible() && UserService.isTypeB()) {
            VipPriceRequest.planMap()[0]
        } else {
            VipPriceRequest.planMap()[0]
        }
    }

    /**
     * The analytics event is logged before the null check, so a tap is recorded even when no
     * product is available and no purchase starts.
     */
    private fun purchase2(product: PaymentProduct?) {
        val eventName = AnalyticsEvents.getPurchaseEventName()
        FirebaseAnalytics.getInstance(appContext()).logEvent(eventName, null)
        product?.let {
            PaymentHelper.purchaseVip(
                this,
                it.id,
                it.item,
                it.title,
                -1,
            )
        }
    }

    /**
     * Posts DelayedTrialRunnable after delay ms only when a product exists, the user state reports
     * is_purchased_vip as "0" and the remote baby_trial_switch is "1". Nothing cancels the post,
     * so it still fires after the close handler's finish() call.
     */
    private fun showTrialDialog2(product: PaymentProduct?, delay: Long) {
        if (product != null && UserService.getState()?.is_purchased_vip == "0") {
            if ("1" == parameters.baby_trial_switch) {
                Handler().postDelayed(DelayedTrialRunnable, delay)
            }
        }
    }

    override fun initBinding() {
        super.initBinding()
        // Any successful VIP purchase event closes this screen; the subscription is tracked in
        // disposables with this screen's other subscriptions.
        PurchaseVipSuccess::class.java.toObservable()
            .subscribe {
                finish()
            }
            .addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        transparentStatusBar(findViewById<ImageView>(R.id.close))
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        // list holds page titles and desList page descriptions; both are read with the icon-list
        // index, so their string arrays must have at least as many entries as imageList.
        val list = ArrayList<String>()
        val imageList = ArrayList<Int>()
        val desList = ArrayList<String>()
        val backgroundList = ArrayList<Int>()
        // Type D users get 10 feature icons and the others 8; both get 11 backgrounds, but only
        // the first imageList.size backgrounds are ever reached because every lookup wraps by
        // imageList.size.
        if (UserService.isTypeD()) {
            R.array.daddy_renew_arr.stringArr.forEach {
                list.add(it)
            }
            intArrayOf(
                R.mipmap.ic_premium_vip_medal_new,
                R.mipmap.ic_premium_message_new,
                R.mipmap.ic_superlike,
                R.mipmap.ic_premium_visitors_new,
                R.mipmap.ic_premium_contact_info_new,
                R.mipmap.ic_premium_free_view_new,
                R.mipmap.ic_premium_traceless_visit_new,
                R.mipmap.ic_premium_control_see_you_new,
                R.mipmap.ic_premium_block_message_new,
                R.mipmap.ic_premium_all_privileges_new,
            ).forEach {
                imageList.add(it)
            }
            intArrayOf(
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
            ).forEach {
                backgroundList.add(it)
            }
            R.array.daddy_premium_description_arr.stringArr.forEach {
                desList.add(it)
            }
        } else {
            R.array.baby_renew_arr.stringArr.forEach {
                list.add(it)
            }
            intArrayOf(
                R.mipmap.ic_premium_vip_medal_new,
                R.mipmap.ic_premium_message_new,
                R.mipmap.ic_superlike,
                R.mipmap.ic_premium_visitors_new,
                R.mipmap.ic_premium_free_view_new,
                R.mipmap.ic_premium_traceless_visit_new,
                R.mipmap.ic_premium_block_message_new,
                R.mipmap.ic_premium_all_privileges_new,
            ).forEach {
                imageList.add(it)
            }
            intArrayOf(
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
            ).forEach {
                backgroundList.add(it)
            }
            R.array.baby_premium_description_arr.stringArr.forEach {
                desList.add(it)
            }
        }

        val pagerAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Pages are keyed by their own root view, the object returned from
                // instantiateItem.
                return view == obj
            }

            // Large page count so the carousel appears to loop endlessly
            override fun getCount(): Int {
                return imageList.size * 1000
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (obj is View)
                    container.removeView(obj)
            }

            // The root is inflated with no parent and then added to the container by hand. Example
            // for non-D users (8 icons): position 13 maps to 13 % 8 = 5, the traceless visit icon,
            // with the title and description at index 5.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val rootView = LayoutInflater.from(this@RegisterVipActivity)
                    .inflate(R.layout.item_premium_dialog, null)
                container.addView(rootView)
                rootView.findViewById<LinearLayout>(R.id.linearLayout).gravity = Gravity.CENTER
                val imageRes = imageList.get(position % imageList.size)
                rootView.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
                rootView.findViewById<TextView>(R.id.title).setText(list.get(position % imageList.size))
                // The all-privileges page replaces its description with a tappable "all" text that
                // opens the premium dialog.
                if (imageRes == R.mipmap.ic_premium_all_privileges_new) {
                    rootView.findViewById<TextView>(R.id.description).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.all).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.all).setOnClickListener {
                        PremiumDialogs.showDialog(rootView.context)
                    }
                } else {
                    rootView.findViewById<TextView>(R.id.description).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.all).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.description).text =
                        desList.get(position % imageList.size)
                }
                return rootView
            }
        }
        findViewById<ViewPagerFixed>(R.id.viewPager).adapter = pagerAdapter
        // The indicator gets the real icon count rather than the adapter's inflated page count, so
        // it shows one dot per feature.
        findViewById<PremiumCircleIndicator>(R.id.indicator).setViewPager(
            findViewById(R.id.viewPager), imageList.size
        )
        // background2 starts visible with the first background; background1 takes over only when
        // the scroll listener fades it in.
        findViewById<ImageView>(R.id.background2).setImageResource(backgroundList[0])
        // last remembers the previous scroll offset so repeated callbacks with an unchanged offset
        // are skipped; scrolledTime is -1 until the first touch ends, so auto-advance is not held
        // back at start.
        var last = 0f
        var scrolledTime: Long = -1
        findViewById<ViewPagerFixed>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (last != positionOffset) {
                    // An offset of 0 means the pager has settled: the image view that is currently
                    // more opaque takes the settled page's background at full alpha and the other
                    // is hidden. After a forward swipe background2 was near alpha 1, so it
                    // receives the new page.
                    if (positionOffset == 0f) {
                        if (findViewById<ImageView>(R.id.background2).alpha > 0.5F) {
                            findViewById<ImageView>(R.id.background2)
                                .setImageResource(backgroundList[position % imageList.size])
                            findViewById<ImageView>(R.id.background2).alpha = 1F
                            findViewById<ImageView>(R.id.background1).alpha = 0F
                        } else {
                            findViewById<ImageView>(R.id.background1)
                                .setImageResource(backgroundList[position % imageList.size])
                            findViewById<ImageView>(R.id.background1).alpha = 1F
                            findViewById<ImageView>(R.id.background2).alpha = 0F
                        }
                    } else {
                        // Mid-scroll, background1 shows the page being left (floor) and fades out
                        // while background2 shows the next page (ceil) and fades in. Example:
                        // position 2, offset 0.3 gives background1 index 2 at alpha 0.7 and
                        // background2 index 3 at alpha 0.3; with 8 icons, position 7 wraps the
                        // ceil to index 0.
                        findViewById<ImageView>(R.id.background1).setImageResource(
                            backgroundList[floor((position + positionOffset).toDouble()).toInt() % imageList.size]
                        )
                        findViewById<ImageView>(R.id.background1).alpha = 1 - positionOffset
                        findViewById<ImageView>(R.id.background2).setImageResource(
                            backgroundList[ceil((position + positionOffset).toDouble()).toInt() % imageList.size]
                        )
                        findViewById<ImageView>(R.id.background2).alpha = positionOffset
                    }
                    last = positionOffset
                }
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Auto-advance the carousel unless the user touched it within the last 4 seconds
        Observable.interval(4, TimeUnit.SECONDS)
            .filter { System.currentTimeMillis() - scrolledTime > 4 * 1000 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks arrive every 4 seconds from subscription, not from the touch, so after the
                // user lets go the next advance comes 4 to 8 seconds later; e.g. release at 10 s
                // skips the 12 s tick and advances at 16 s. observeOn moves the page change onto
                // the main thread.
                findViewById<ViewPagerFixed>(R.id.viewPager).setCurrentItem(
                    findViewById<ViewPagerFixed>(R.id.viewPager).currentItem + 1,
                    true
                )
            }
            .addTo(disposables)
        findViewById<ViewPagerFixed>(R.id.viewPager).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Recording the release time pauses auto-advance; returning false leaves the touch
                // for the ViewPager to handle as a swipe.
                scrolledTime = System.currentTimeMillis()
            }
            false
        }
        findViewById<ImageView>(R.id.close)
            .clicks()
            .take(1)
            .subscribe {
                if (!isTrialEligible() || UserService.isTypeD()) {
                    showTrialDialog2(model, 200)
                }
                // finish() runs immediately; the trial event is posted 200 ms later by the
                // handler, after the screen has started closing.
                finish()
            }
            .addTo(disposables)
        findViewById<Button>(R.id.buy).setOnClickListener {
            purchase2(model)
        }
        // The route is set before go() is called.
        PayRouteManager.setRoute(PayRoute.BabyTrialVip)
        PayRouteManager.go()
        if (UserService.isTypeB()) {
            if (isTrialEligible()) {
                findViewById<ImageView>(R.id.trialImg).setImageResource(R.mipmap.ic_premium_week)
                findViewById<TextView>(R.id.esPrice).visibility = View.VISIBLE
                // model is a lazy val, so after this null check the non-null assertion reads the
                // same value.
                if (model != null) {
                    findViewById<TextView>(R.id.esPrice).text = model!!.totalPrice + "/SEMANA"
                }
                findViewById<Button>(R.id.buy).setText(R.string.try_for_free_es)
            } else {
                findViewById<ImageView>(R.id.trialImg)
                    .setImageResource(R.mipmap.pic_premium_freetrial_baby)
                findViewById<TextView>(R.id.esPrice).visibility = View.GONE
                findViewById<Button>(R.id.buy).setText(R.string.try_for_free_)
            }
        } else {
            findViewById<ImageView>(R.id.trialImg).setImageResource(R.mipmap.pic_premium_freetrial)
            findViewById<TextView>(R.id.esPrice).visibility = View.GONE
            findViewById<Button>(R.id.buy).setText(R.string.try_for_free_)
        }

        // Type D users see the trail_des text and all others trail_des_baby.
        findViewById<TextView>(R.id.vipDes).text =
            (if (UserService.isTypeD()) R.string.trail_des else R.string.trail_des_baby).string
        findViewById<TextView>(R.id.vipDes).visibility =
            if (isTrialEligible() && !UserService.isTypeD()) View.GONE else View.VISIBLE
    }

    /**
     * The back button is swallowed, so this screen closes only through the close button or a
     * purchase success event.
     */
    override fun onBackPressed() {
    }
}
