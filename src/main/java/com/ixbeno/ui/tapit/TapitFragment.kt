/*
 * Shows a swipeable stack of user cards and swaps the panels around it (loading, retry, round
 * countdown, come back tomorrow, profile questions) according to status codes reported by a
 * TapItListRequest. The request's callback drives most visibility changes, while swipes on the
 * CardLayoutManager send likes or dislikes back through the same request and may open
 * MatchActivity. Both countdowns run as coroutine flows kept in tomorrowJob, which is cancelled
 * before a new one starts, and a countdown that reaches zero posts Refresh to the list view model.
 * Event bus subscriptions in initBinding keep the stack in line with blocks, likes from profiles,
 * VIP changes, settings changes and loaded ads.
 */
package com.ixbeno.ui.tapit

import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.SetData
import com.torririx.base.cardlayoutmanager.CardLayoutManager
import com.torririx.base.cardlayoutmanager.CardSnapHelper
import com.torririx.base.cardlayoutmanager.CardStackListener
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.torririx.base.util.ex.EventBus.post as postEvent
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.parameters
import com.ixbeno.tapitInterval
import com.ixbeno.items.tapit.ItemTapItModel
import com.ixbeno.items.tapit.ItemTapItView
import com.ixbeno.items.tapit.ItemTapItViewModel
import com.ixbeno.items.tapit.match.MatchActivity
import com.ixbeno.network.request.TapItListRequest
import com.ixbeno.ui.base.BaseListFragment
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.ixbeno.ui.popularity.PopularityActivity
import com.ixbeno.utils.AdManager
import com.ixbeno.utils.AdViewAdLoaded
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.ProfileDisLike
import com.ixbeno.utils.ProfileLike
import com.ixbeno.utils.RewardAdLoaded
import com.ixbeno.utils.SetDx
import com.ixbeno.utils.SuperLikeSuccess
import com.ixbeno.utils.UserTypeChanged
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.widgets.InterceptRelativeLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fm_tapit.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity
import top.defaults.drawabletoolbox.DrawableBuilder
import java.util.Calendar
import com.adgvcxz.IModel
import com.ixbeno.content.response.TapitUser
import com.ixbeno.ui.tapit.TomorrowImageProvider as tomorrowImageList
import com.ixbeno.utils.AppSettings
import io.reactivex.Observable
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * List screen of TapitUser items whose single request instance is both the data source returned by
 * createRequest and the reporter of screen status.
 */
class TapitFragment : BaseListFragment<TapitUser>() {
    override val layoutId: Int
        get() = R.layout.fm_tapit

    /**
     * Every item gets an ItemTapItView whatever its view model type.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemTapItView {
        return ItemTapItView()
    }

    override fun createLayoutManager(): CardLayoutManager {
        return CardLayoutManager(0, CardLayoutManager.TransX.NONE, CardLayoutManager.TransY.NONE, TapitCallback()).apply {
            // Card stack callbacks: block touches while a card is moving and like / dislike on swipe
            setCardStackListener(object : CardStackListener {
                // Interception is switched on here and in onTouchStart, and only switched off
                // again in onSwiped or onSwipeCancel.
                override fun onScrolling(view: View?, position: Int, ratio: Int) {
                    interceptLayout.setIntercept(true)
                }

                override fun onTouchStart(view: View?, dropDirection: Int) {
                    interceptLayout.setIntercept(true)
                }

                override fun onSwipeProgress(view: View?, position: Int, dx: Int, dy: Int) {
                    // Items that are not ItemTapItViewModel end the callback without posting; the
                    // event carries both offset and user id so only that user's card reacts.
                    val x = ((viewModel.recyclerViewModel as RecyclerViewModel).currentModel().items[position] as? ItemTapItViewModel)?.currentModel()
                            ?: return
                    postEvent(SetDx(dx, x.userId))
                }

                override fun onSwiped(view: View?, position: Int, direction: Int) {
                    interceptLayout.setIntercept(false)
                    val x = ((viewModel.recyclerViewModel as RecyclerViewModel).currentModel().items[position] as? ItemTapItViewModel)?.currentModel()
                            ?: return
                    // Clears the stored drag offset so the model no longer carries the last swipe
                    // distance.
                    x.dx = 0
                    // Direction 2 is sent as a like; every other direction is sent as a dislike.
                    request.likeUser(x.userId, direction == 2)
                    // A match screen opens only on a like of someone who has liked or super-liked
                    // the viewer, passing id, avatar and name under the keys data, data1 and
                    // data2.
                    if (direction == 2 && (x.isLikedMe || x.isSuperLikedMe)) {
                        requireActivity().startActivity<MatchActivity>("data" to x.userId, "data1" to x.avatar, "data2" to x.name)
                    }
                }

                override fun onSwipeCancel(view: View?, ratio: Int) {
                    interceptLayout.setIntercept(false)
                }
            })
        }
    }

    // Updates the screen for each status reported by the request
    val request: TapItListRequest = TapItListRequest { status, refreshTime ->
        if (view == null) return@TapItListRequest
        // The guard above drops callbacks that arrive after the view is gone, since the synthetic
        // view lookups would then fail.
        Timber.d("=== status $status")
        // Status 0 shows the cards, 1 shows loading, 3 the retry panel, 4 the round countdown, 5
        // to 8 a profile question panel, and the two named constants the come back tomorrow panel.
        when (status) {
            // Scrolling to position 0 starts the freshly loaded stack at its first card.
            0 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                nextRound.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                (recyclerView.layoutManager as CardLayoutManager).scrollToPosition(0)
                completeLayout.visibility = View.GONE
            }
            1 -> {
                loadingLayout.visibility = View.VISIBLE
                retryLayout.visibility = View.GONE
                nextRound.visibility = View.GONE
                recyclerView.visibility = View.GONE
                completeLayout.visibility = View.GONE
            }
            TapItListRequest.tomorrow -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                nextRound.visibility = View.VISIBLE
                tomorrow(false)
                completeLayout.visibility = View.GONE
            }
            3 -> {
                loadingLayout.visibility = View.GONE
                nextRound.visibility = View.GONE
                recyclerView.visibility = View.GONE
                retryLayout.visibility = View.VISIBLE
                retryLayout.alpha = 0f
                retryLayout.animate().alpha(1f).setDuration(200).start()
                retryImage.setImageResource(R.mipmap.ic_tapit_retry)
                retry.setText(R.string.retry)
                // Retry posts Refresh, which reloads through the request and makes it report a new
                // status.
                retry.setOnClickListener {
                    (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
                }
                retryText.setText(R.string.retry_or_check_back_in_a_few)
                completeLayout.visibility = View.GONE
            }
            4 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                nextRound.visibility = View.VISIBLE
                // Time left is tapitInterval minus seconds since refreshTime: with tapitInterval
                // 600 and a refresh 90 s ago, 510 s remain; max keeps at least 1 so an elapsed
                // interval still runs a short countdown that ends in Refresh.
                val secondsOffset = ((System.currentTimeMillis() - refreshTime) / 1000).toInt()
                countDown(max(tapitInterval - secondsOffset, 1))
                completeLayout.visibility = View.GONE
            }
            // Statuses 5 to 8 differ only in the ItemsType shown; nextRound keeps whatever
            // visibility it had.
            5 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                showCompleteLayout(ItemsType.INCOME)
            }
            6 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                showCompleteLayout(ItemsType.EDUCATION)
            }
            7 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                showCompleteLayout(ItemsType.LOOKING)
            }
            8 -> {
                loadingLayout.visibility = View.GONE
                retryLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                showCompleteLayout(ItemsType.CONTACT)
            }
            TapItListRequest.tomorrowUnlock -> {
                showTomorrowUnlock()
            }
        }
    }

    /**
     * Returns the same instance as the request field, so the status callback, round counters and
     * likes all share one state.
     */
    override fun createRequest() = request

    /**
     * Each user becomes one item view model, emitted as a single-value observable.
     */
    override fun createItemViewModel(index: Int, model: TapitUser): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(model.viewModel())
    }

    /**
     * Same panel as the plain tomorrow status, except that tomorrow(true) lets the watch-ad button
     * appear.
     */
    private fun showTomorrowUnlock() {
        loadingLayout.visibility = View.GONE
        retryLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
        nextRound.visibility = View.VISIBLE
        tomorrow(true)
        completeLayout.visibility = View.GONE
    }

    /**
     * Single slot for the running countdown; countDown and tomorrow both cancel it before
     * replacing it, so only one timer writes the time text.
     */
    private var tomorrowJob: Job? = null
    /**
     * Indexed by sugarId in updateRoundState, so it must hold an entry for each index up to 4.
     */
    private val tomorrowImage: List<Int> by lazy {
        tomorrowImageList()
    }

    /**
     * Empties the stack, shows the round panel without the ad button, then ticks the given seconds
     * down to zero once per second.
     */
    private fun countDown(seconds: Int) {
        tomorrowJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        updateRoundState()
        nextRound.visibility = View.VISIBLE
        watchAds.visibility = View.GONE
        (recyclerView.layoutManager as CardLayoutManager).scrollToPosition(0)
        (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(SetData(listOf()))
        // Collected in the view lifecycle scope, so destroying the view cancels it; 3725 seconds
        // shows as "01 : 02 : 05".
        tomorrowJob = seconds.downTo(0).asFlow().onEach {
            // Pads each field to two digits: 7 becomes "07".
            item_tapit_next_round_time.text = "${"0${it / 3600}".takeLast(2)} : ${"0${it % 3600 / 60}".takeLast(2)} : ${"0${it % 60}".takeLast(2)}"
            // The delay follows the text update, so each value, including 0, stays on screen about
            // a second before the next step.
            delay(1000)
        }.onCompletion {
            // A null cause means the flow ran to zero; a cancelled countdown does not refresh.
            if (it == null) {
                (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
                nextRound.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * isTomorrow is true only when called from showTomorrowUnlock.
     */
    private fun tomorrow(isTomorrow: Boolean) {
        updateRoundState()
        (recyclerView.layoutManager as CardLayoutManager).scrollToPosition(0)
        (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(SetData(listOf()))
        nextRound.visibility = View.VISIBLE
        // The ad button appears only when unlocking is allowed and AdManager reports an ad for the
        // same flag passed to showAd below.
        watchAds.visibility = if (isTomorrow && AdManager.hasAd(true)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        watchAds.background = DrawableBuilder().apply {
            rounded()
            solidColor(ResourceUtils.getColor(R.color.c1))
        }.build()
        // Next day at 00:00:00 local time; milliseconds are left as they are, and integer division
        // truncates, so at 23:00:00 the countdown starts at 3600, shown as "01 : 00 : 00".
        val calendar: Calendar = Calendar.getInstance().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        item_tapit_card_next_round.text = ResourceUtils.getString(R.string.come_back_tomorrow)
        // After the ad callback the panel hides and a Refresh reloads the stack.
        watchAds.setOnClickListener {
            AdManager.showAd(requireActivity(), true) {
                nextRound.visibility = View.GONE
                (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
            }
        }
        tomorrowJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // Counts down to the next midnight
        tomorrowJob = ((calendar.timeInMillis - System.currentTimeMillis()) / 1000).toInt().downTo(0).asFlow().onEach {
            val h = it / 3600
            val m = (it % 3600) / 60
            val s = it % 60
            item_tapit_next_round_time.text = "${"0$h".takeLast(2)} : ${"0$m".takeLast(2)} : ${"0$s".takeLast(2)}"
            delay(1000)
        }.catch {
        }.onCompletion {
            // With catch above, a failure while ticking ends here with a null cause and still
            // refreshes; a lifecycle cancellation arrives with a non-null cause and does not.
            if (it == null) {
                (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
                nextRound.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Hides every round panel and the ad button first, then shows one chosen by round against
     * maxCount and VIP state.
     */
    private fun updateRoundState() {
        upgrade_premium_layout.visibility = View.GONE
        premium_layout.visibility = View.GONE
        tomorrow_tapit_layout.visibility = View.GONE
        watchAds.visibility = View.GONE
        // Once rounds reach maxCount, VIP users see the completed image, others get the TapIt pay
        // route set before an upgrade button that opens the premium dialog.
        if (request.round >= request.maxCount) {
            item_tapit_card_next_round.text = ResourceUtils.getString(R.string.come_back_tomorrow)
            if (UserService.isVip()) {
                tomorrow_tapit_layout.visibility = View.VISIBLE
                space.visibility = View.VISIBLE
                tomorrow_tapit_image.setImageResource(R.mipmap.ic_tapit_completed)
            } else {
                PayRouteManager.setRoute(PayRoute.TapIt)
                upgrade_premium_layout.visibility = View.VISIBLE
                premium_layout.visibility = View.GONE
                item_tapit_upgrade.setOnClickListener {
                    PremiumDialogs.showPremiumDialog(requireActivity())
                }
            }
        } else {
            // A VIP user below maxCount but at or past the threshold (10 when the parameter is
            // missing or not a number) gets premium_layout and skips the profile tips.
            if (UserService.isVip() && request.round >= (parameters.tapit_skim_through_times_old.toIntOrNull()
                            ?: 10)) {
                upgrade_premium_layout.visibility = View.GONE
                premium_layout.visibility = View.VISIBLE
                return
            }
            tomorrow_tapit_layout.visibility = View.VISIBLE
            // Index of the first missing profile step, -1 when all are done
            val sugarId = UserService.getState()?.let {
                // The first failing check wins, so a complete profile with no moments gives 1 even
                // if the video is also missing; a null state gives -1.
                when {
                    it.profile_degree_of_completion != "100" -> 0
                    it.has_moments == "0" -> 1
                    it.has_video == "0" -> 2
                    !UserService.isVerified() -> 3
                    it.has_sent_sugar == "0" -> 4
                    else -> -1
                }
            } ?: -1
            if (sugarId == -1) {
                tomorrow_tapit_text.text = ""
                space.visibility = View.VISIBLE
                tomorrow_tapit_image.setImageResource(R.mipmap.ic_tapit_completed)
            } else {
                space.visibility = View.GONE
                // sugarId indexes both the string array and tomorrowImage, so both must list the
                // five steps in the order of the checks above.
                tomorrow_tapit_text.text = ResourceUtils.getStringArray(R.array.tapit_tomorrow_text_arr)[sugarId]
                tomorrow_tapit_image.setImageResource(tomorrowImage[sugarId])
            }
        }
    }

    private val animation1 by lazy {
        AnimationUtils.loadAnimation(activity, R.anim.circle_tapit_search)
    }
    /**
     * A second instance from the same resource so each circle runs its own animation.
     */
    private val animation2 by lazy {
        AnimationUtils.loadAnimation(activity, R.anim.circle_tapit_search)
    }

    override fun initView(layout: View) {
        super.initView(layout)
        // Attaches CardSnapHelper to the card list and loads the current user's avatar cropped to
        // a circle.
        CardSnapHelper().attachToRecyclerView(recyclerView)
        GlideBuilder(avatar, UserService.getUser()?.avatar).apply {
            circleCrop()
            load()
        }
        circle1.startAnimation(animation1)
        circle2.startAnimation(animation2)
        val context = requireContext()
        itemsRecycler.layoutManager = object : LinearLayoutManager(context) {}
        popularity.setOnClickListener {
            requireContext().startActivity<PopularityActivity>()
        }
    }

    /**
     * Shows the question panel; the adapter gets finish, which sets the request's ignore-complete
     * flag before Refresh and hides the panel.
     */
    private fun showCompleteLayout(type: ItemsType) {
        completeLayout.visibility = View.VISIBLE
        val finish: () -> Unit = {
            request.setIgnoreComplete(true)
            (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
            completeLayout.visibility = View.GONE
        }
        itemsRecycler.adapter = ItemsAdapter(type, disposables, finish)
        title.setText(when (type) {
            ItemsType.INCOME -> R.string.what_income
            ItemsType.EDUCATION -> R.string.what_s_your_education
            ItemsType.LOOKING -> R.string.what_looking_for
            ItemsType.CONTACT -> R.string.add_contact
        })
        // Skip is offered only for the contact question.
        skip.visibility = if (type != ItemsType.CONTACT) {
            View.GONE
        } else {
            View.VISIBLE
        }

        skip.setOnClickListener {
            finish.invoke()
        }
    }

    /**
     * A non-empty cache is shown straight away without going through super.loadData, so loading is
     * hidden here because no status callback will do it.
     */
    override fun loadData() {
        val cache = request.readListFromCache()
        if (cache.isEmpty()) {
            super.loadData()
        } else {
            loadingLayout.visibility = View.GONE
            (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(SetData(cache.map { it.viewModel() }))
        }
    }

    override fun initBinding(layout: View) {
        // Half a second after an ad view loads, all cards are redrawn on the main thread.
        AdViewAdLoaded::class.java.toObservable().delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            recyclerView.adapter?.notifyDataSetChanged()
        }.addTo(disposables)

        // Becoming VIP reloads only from the tomorrow states and only while rounds remain below
        // maxCount.
        BecomeVip::class.java.toObservable().filter {
            request.status == TapItListRequest.tomorrow || request.status == TapItListRequest.tomorrowUnlock
        }.subscribe {
            if (request.round < request.maxCount) {
                nextRound.visibility = View.GONE
                (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
            }
        }.addTo(disposables)

        // Collects the index of every item whose user matches the blocked id, removes them in one
        // step, then drops the user from the request.
        BlockUser::class.java.toObservable().subscribe { event ->
            val list = (viewModel.recyclerViewModel as RecyclerViewModel).currentModel().items.map { it.currentModel() }
                    .mapIndexed { index, model -> index to (model is ItemTapItModel && model.userId == event.user) }
                    .filter { it.second }.map { it.first }
            (viewModel.recyclerViewModel as RecyclerViewModel).action.onNext(RemoveData(list))
            request.removeUser(event.user)
        }.addTo(disposables)

        // A change of user type or settings empties the list and the request's cache before
        // reloading, so old cards are not shown again.
        Observable.merge(UserTypeChanged::class.java.toObservable(), AppSettings::class.java.toObservable()).doOnNext {
            (recyclerViewModel as RecyclerViewModel).action.onNext(RemoveData(recyclerViewModel.currentModel().items.indices.toList()))
            (recyclerViewModel.request as? TapItListRequest)?.clearCache()
            (recyclerViewModel as RecyclerViewModel).action.onNext(Refresh)
        }.subscribe().addTo(disposables)

        // The unlock panel is re-shown only while fewer than five ads were used and the screen is
        // in a tomorrow state.
        RewardAdLoaded::class.java.toObservable().filter {
            (recyclerViewModel.request as? TapItListRequest)?.let {
                it.adCount < 5 && (it.status == TapItListRequest.tomorrowUnlock || it.status == TapItListRequest.tomorrow)
            } ?: false
        }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            showTomorrowUnlock()
        }.addTo(disposables)

        // A super like is not sent through likeUser here; the card is only removed.
        SuperLikeSuccess::class.java.toObservable().subscribe {
            removeItem(it.userId, true)
        }.addTo(disposables)

        // Likes and dislikes made from a profile go through the same request call as swipes, then
        // the card is removed.
        ProfileLike::class.java.toObservable().subscribe {
            request.likeUser(it.userId, true)
            removeItem(it.userId, true)
        }.addTo(disposables)

        ProfileDisLike::class.java.toObservable().subscribe {
            request.likeUser(it.userId, false)
            removeItem(it.userId, false)
        }.addTo(disposables)
    }

    /**
     * For a like, finds the first card of that user, clears its offset and opens the match screen
     * as a swipe would; in every case the stack advances one card from the current position and
     * the request drops the user.
     */
    private fun removeItem(s: String, like: Boolean) {
        if (like) {
            val itemModels = (viewModel.recyclerViewModel as RecyclerViewModel)
            itemModels.currentModel().items.filterIsInstance<ItemTapItViewModel>()
                    .map { it.currentModel() }.firstOrNull { it.userId == s }?.let {
                        it.dx = 0
                        if (it.isLikedMe || it.isSuperLikedMe) {
                            requireActivity().startActivity<MatchActivity>(
                                    "data" to it.userId,
                                    "data1" to it.avatar,
                                    "data2" to it.name
                            )
                        }
                    }
        }
        (recyclerView.layoutManager as CardLayoutManager).apply {
            scrollToPosition(currentPosition() + 1)
        }
        request.dropUser(s)
    }
}
