/*
 * Shows popularity items in a list that cannot be dragged, above a level label, a progress icon
 * and a "score/100" text, all taken from PopularityManager.getScore(). initView wires the close
 * button, draws the level once and logs an analytics event. Each PopularityScoreEvent on the
 * EventBus reads the score again, redraws the level and sends Refresh to the list.
 */
package com.ixbeno.ui.popularity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.response.PopularityItem
import com.ixbeno.items.popularity.ItemPopularityView
import com.ixbeno.items.popularity.ItemPopularityViewModel
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.PopularityManager
import com.ixbeno.utils.PopularityScoreEvent
import com.ixbeno.utils.ex.appContext
import com.ixbeno.widgets.PopularCountView
import io.reactivex.Observable

class PopularityActivity : BaseRequestListActivity<PopularityItem>() {

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>) = ItemPopularityView(this)

    override fun createLayoutManager(): LinearLayoutManager {
        // Vertical scrolling is switched off, so rows the view cannot fit are not reachable by
        // dragging the list.
        return object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    override fun createRequest() = PopularityManager.createRequest()

    override fun createItemViewModel(position: Int, model: PopularityItem): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(ItemPopularityViewModel(model))
    }

    override val layoutId = R.layout.activity_popularity

    override fun initBinding() {
        super.initBinding()
        EventBus.toObservable(PopularityScoreEvent::class.java)
                .subscribe {
                    // Reads the score from PopularityManager instead of the event, so the label
                    // shows the stored value after each change.
                    updateLevel(PopularityManager.getScore())
                    viewModel.recyclerViewModel.action.onNext(Refresh)
                }
                .addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(ViewIds.close).setOnClickListener { onBackPressed() }
        updateLevel(PopularityManager.getScore())

        //FirebaseAnalytics
        val name = AnalyticsEvents.popularityPage()
        // Logs the page view with no parameters each time initView runs.
        FirebaseAnalytics.getInstance(appContext()).logEvent(name, null)
    }

    private fun updateLevel(score: Int) {
        // The ranges share their end points, and the first matching branch wins. So 20 gives
        // very_low, 40 gives low, 55 gives medium and 100 gives very_high. Any negative score, or
        // any score above 100, falls through to super_high.
        when (score) {
            in 0..20 -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.very_low)
            }
            in 20..40 -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.low)
            }
            in 40..60 -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.medium)
            }
            in 60..80 -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.high)
            }
            in 80..100 -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.very_high)
            }
            else -> {
                findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.super_high)
            }
        }
        // The raw score goes to the icon and the text without clamping, so a score of 120 shows as
        // "120/100".
        findViewById<PopularCountView>(ViewIds.iconPopularity).setProgress(score)
        findViewById<TextView>(ViewIds.score).text = "$score/100"
    }

}
