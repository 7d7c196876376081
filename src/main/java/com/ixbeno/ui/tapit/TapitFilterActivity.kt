/*
 * Lets the user edit the tapit filter with an age range slider and a distance slider. Slider moves
 * become events for TapitFilterViewModel, and initBinding updates the labels from its state. The
 * submit menu item saves the filter to the per-user cache if it changed, posts AppSettings later
 * and closes the screen.
 */
package com.ixbeno.ui.tapit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.observeValue
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.AgeChangeMutation
import com.ixbeno.utils.AppSettings
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.DistanceChangeMutation
import com.ixbeno.utils.DistanceEvent
import com.ixbeno.widgets.RangeSlider
import com.ixbeno.widgets.SingleRangeSlider

class TapitFilterActivity : BaseActivity<TapitFilterViewModel, TapitFilter>(),
    RangeSlider.OnRangeChangeListener, SingleRangeSlider.OnSingleRangeChangeListener {
    override val layoutId: Int = R.layout.activity_tapit_filter
    override val viewModel: TapitFilterViewModel = TapitFilterViewModel()

    fun onFirstDataLoaded() {
    }

    /**
     * Each observer rewrites only its own labels when that field of the model changes.
     */
    override fun initBinding() {
        viewModel.toBind(disposables) {
            this.observeValue({ it.minAge }, {
                findViewById<TextView>(ViewIds.minAge).text = "$it"
            })
            this.observeValue({ it.maxAge }, {
                findViewById<TextView>(ViewIds.maxAge).text = "$it"
            })
            this.observeValue({ it.distance }, {
                // The top slider step 100 maps to 100 * 10 + 10 = 1010, which is above 1000, so
                // the range labels collapse to a single "1000km+" label.
                if (it > 1000) {
                    findViewById<TextView>(ViewIds.minDistance).visibility = View.GONE
                    findViewById<TextView>(ViewIds.line).visibility = View.GONE
                    findViewById<TextView>(ViewIds.maxDistance).text = "1000km+"
                } else {
                    findViewById<TextView>(ViewIds.minDistance).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.line).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.maxDistance).text = "${it}km"
                }
            })
        }
    }

    override fun initView(bundle: Bundle?) {
        supportActionBar?.setTitle(ResourceUtils.getString(R.string.filter))
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_editprofile_back)
        // Slider positions are ages offset by 18, so a stored minAge of 25 starts at position 7;
        // onMinAgeChanged and onMaxAgeChanged add the 18 back.
        findViewById<RangeSlider>(ViewIds.rangeSlider).setRange(
            viewModel.currentModel().minAge - 18,
            viewModel.currentModel().maxAge - 18
        )
        findViewById<RangeSlider>(ViewIds.rangeSlider).setOnRangeChangeListener(this)
        // With 100 steps of 10 km, read back by onDistanceChanged as value * 10 + 10, the slider
        // covers 10 to 1010 km.
        findViewById<SingleRangeSlider>(ViewIds.distanceSlider).max = 100
        // For example, a stored distance of 510 becomes step (510 - 10) / 10 = 50.
        findViewById<SingleRangeSlider>(ViewIds.distanceSlider).setSecondProgress((viewModel.currentModel().distance - 10) / 10)
        findViewById<SingleRangeSlider>(ViewIds.distanceSlider).setOnRangeChangeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ac_edit_info_photo, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_ac_edit_info_photo_submit -> {
                // The stored filter is read again and compared with the edited values; if there is
                // no cache entry, a default TapitFilter is used.
                val cacheKey = CacheKey.forUser(UserService.getUser()?.user_id)
                val filter = cacheKey.read<TapitFilter>() ?: TapitFilter()
                val tempFilter = TapitFilter(
                    viewModel.currentModel().minAge,
                    viewModel.currentModel().maxAge,
                    viewModel.currentModel().distance
                )
                if (filter != tempFilter) {
                    cacheKey.save(tempFilter)
                    // The event goes out 300 ms later through a Handler on this thread's looper,
                    // after finish() has already been called.
                    Handler().postDelayed({ EventBus.post(AppSettings) }, 300)
                }
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMinAgeChanged(value: Int) {
        // DistanceChangeMutation carries the minimum age here; TapitFilterViewModel.reduce writes
        // it to minAge.
        viewModel.action.onNext(DistanceChangeMutation(value + 18))
    }

    override fun onDistanceChanged(value: Int) {
        // This is the inverse of the seeding in initView: step 50 gives 50 * 10 + 10 = 510 km.
        viewModel.action.onNext(DistanceEvent(value * 10 + 10))
    }

    override fun onMaxAgeChanged(value: Int) {
        viewModel.action.onNext(AgeChangeMutation(value + 18))
    }
}
