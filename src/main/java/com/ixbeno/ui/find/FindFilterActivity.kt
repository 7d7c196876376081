/*
 * Edits a search filter (age range, distance, last-online window, location and a contact flag) on
 * a single screen. initView sets up the sliders, the location list and the contact switch.
 * initBinding maps FindViewModel state onto the labels and turns clicks into view-model actions.
 * The slider callbacks convert slider positions into age and distance mutations. On submit, the
 * current state is compared with the encrypted filter cached for the user; only a changed filter
 * is saved, and a refresh event follows on a 300 ms delay while the screen closes.
 */
package com.ixbeno.ui.find

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.adgvcxz.toEvents
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.itemClicks
import com.google.gson.Gson
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.ixbeno.UserService
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.network.AesCipher
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.MaxAgeChangeMutation
import com.ixbeno.utils.MinAgeChangeMutation
import com.ixbeno.utils.DistanceChangeMutation
import com.ixbeno.utils.FilterContact
import com.ixbeno.utils.RefreshEvent2
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetOnline
import com.ixbeno.utils.SudyAddress
import com.ixbeno.widgets.RangeSlider
import com.ixbeno.widgets.SingleRangeSlider
import com.ixbeno.items.find.filter.ItemFilterLocationView
import com.ixbeno.items.find.filter.ItemFilterLocationViewModel
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_new_sudy_filter.*
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import com.sudy.cougar.R

/**
 * Implements both slider listener interfaces so that the range slider and the distance slider
 * report positions straight to the callbacks at the end of the class.
 */
class FindFilterActivity : BaseActivity<FindViewModel, FilterState>(), RangeSlider.OnRangeChangeListener,
    SingleRangeSlider.OnSingleRangeChangeListener {

    override val layoutId: Int = R.layout.activity_new_sudy_filter
    override val viewModel: FindViewModel = FindViewModel()
    private lateinit var onlineView: Array<TextView>
    /**
     * Index-aligned with onlineView: both hold six entries, and position i in one matches position
     * i in the other, both when highlighting and when clicking.
     */
    private val onlineTags: Array<String> = arrayOf("", "0", "1", "3", "4", "5")

    override fun initBinding() {
        viewModel.toBind(disposables) {
            add({ city() }) { locationText.text = if (isEmpty()) ResourceUtils.getString(R.string.all) else this }
            add({ minAge }) { minAge.text = toString() }
            add({ maxAge }) { maxAge.text = toString() }
            // Above 1000 km the minimum label and divider are hidden. For example, slider position
            // 100 gives 100*10+10 = 1010, which shows "1000km+".
            add({ distance }) { if (this > 1000) {
                minDistance.isVisible = false
                line.isVisible = false
                maxDistance.text = "1000km+"
            } else {
                minDistance.isVisible = true
                line.isVisible = true
                maxDistance.text = "${this}km"
            } }
            // indexOf returns -1 for a value not in onlineTags, and then the highlighting is left
            // unchanged. Otherwise every option is reset to the plain colour before the selected
            // one is bolded.
            add({ onlineTags.indexOf(online) }) {
                if (this >= 0) {
                    onlineView.forEach {
                        it.setTextColor(ResourceUtils.getColor(R.color.c4))
                        it.paint.isFakeBoldText = false
                    }
                    onlineView[this].apply {
                        setTextColor(ResourceUtils.getColor(R.color.c1))
                        paint.isFakeBoldText = true
                    }
                }
            }
        }

        viewModel.toEvents {
            section<Unit, View> {
                observable = { clicks() }
                actionItem {
                    view = locationLayout
                    action { ChooseAddressActivity.start(this@FindFilterActivity, true) }
                }
            }
        }.addTo(disposables)

        // Each option emits its own index, so a click on onlineView[2] sends
        // SetOnline(onlineTags[2]). onlineView is lateinit, so initView must have assigned it
        // before this runs.
        Observable.merge(onlineView.mapIndexed { i, view -> view.clicks().map { i } }).map { SetOnline(onlineTags[it]) }
            .bindTo(viewModel.action).addTo(disposables)

        // Asks the list view model to load the location items shown in the horizontal recycler.
        viewModel.listViewModel.action.onNext(Refresh)
    }

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.title = ResourceUtils.getString(R.string.filter)
        toolbar.setNavigationIcon(R.mipmap.ic_editprofile_back)
        onlineView = arrayOf(onlineAll, online3h, online1d, online7d, online15d, online30d)
        // Slider positions start at age 18
        rangeSlider.setRange(viewModel.currentModel().minAge - 18, viewModel.currentModel().maxAge - 18)
        rangeSlider.setOnRangeChangeListener(this)
        // With 100 steps of 10 km each, the slider spans 10 km to 1010 km.
        distanceSlider.max = 100
        // This is the inverse of onDistanceChanged. A stored distance of 50 gives (50-10)/10 = 4.
        distanceSlider.setSecondProgress((viewModel.currentModel().distance - 10) / 10)
        distanceSlider.setOnRangeChangeListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = RecyclerAdapter(viewModel.listViewModel) {
            ItemFilterLocationView()
        }
        recyclerView.adapter = adapter
        // Maps the clicked position to its item and drops anything that is not a location item.
        // The chosen address then goes out on the EventBus with the first two SudyAddress fields
        // empty.
        adapter.itemClicks()
            .map { viewModel.listViewModel.currentModel().items[it] }
            .ofType(ItemFilterLocationViewModel::class.java)
            .doOnNext {
                EventBus.post(SetAddressValue(SudyAddress("", "", it.currentModel().address)))
            }
            .subscribe().addTo(disposables)
        contactLayout.isVisible = UserService.isTypeD()
        contactSwitch.isChecked = viewModel.currentModel().contact
        // skipInitialValue stops the switch's current state, set from the model just above, from
        // being sent back as a FilterContact action.
        contactSwitch.checkedChanges().skipInitialValue().map { FilterContact(it) }.bindTo(viewModel.action).addTo(disposables)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.ac_edit_info_photo, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_ac_edit_info_photo_submit -> {
                //保存信息
                CacheKey.filterCache(UserService.getUser()?.user_id).run {
                    val cacheDirName = dirName
                    val cacheKey = key
                    val dir = CacheManager.getCacheDir(cacheDirName)
                    // When CacheManager.fileName returns null, a random UUID name is used. That
                    // file does not exist, so no cached filter is read and the default model is
                    // used for comparison.
                    val file = File(dir, CacheManager.fileName(cacheKey)
                        ?: UUID.randomUUID().toString()
                    )
                    // Read the previously saved filter, if any
                    var cached: SudyFilterModel? = null
                    try {
                        if (file.exists()) {

                            val fis = FileInputStream(file)
                            fis.use {
                                // Sizes the buffer from available() and reads the whole file in
                                // one call before decrypting it with the cache key and IV.
                                val buffer = ByteArray(fis.available())
                                fis.read(buffer)
                                val cipher = AesCipher(CacheManager.aesKey(), CacheManager.aesIv())
                                val json = String(cipher.decrypt(buffer))
                                cached = Gson().fromJson(json, SudyFilterModel::class.java)
                            }
                        }
                    } catch (e: Exception) {
                        // An unreadable or undecryptable cache entry is deleted, and the
                        // comparison then falls back to a default SudyFilterModel.
                        CacheManager.delete(cacheDirName, cacheKey)
                        e.printStackTrace()
                    }
                    val model = cached ?: SudyFilterModel()
                    // Snapshots the view-model state in the same field order the cache uses. The
                    // boolean contact flag is stored as "1" or "0".
                    val model1 = SudyFilterModel(viewModel.currentModel().online, viewModel.currentModel().country, viewModel.currentModel().state,
                        viewModel.currentModel().city, viewModel.currentModel().minAge, viewModel.currentModel().maxAge, viewModel.currentModel().distance,
                        if (viewModel.currentModel().contact) "1" else "0")

                    // Save and refresh only when the filter changed
                    if (model1 != model) {
                        save(model1)
                        // The refresh event is posted 300 ms later on this thread's looper, so it
                        // fires after finish has already been called.
                        Handler()
                            .postDelayed({ EventBus.post(RefreshEvent2) }, 300)
                    }
                }
                // Reached for the submit item whether or not anything was saved.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMinAgeChanged(i: Int) {
        // Slider position 0 corresponds to age 18, so position 7 sends a minimum age of 25.
        viewModel.action.onNext(MinAgeChangeMutation(i + 18))
    }

    // Each slider step is 10 km
    override fun onDistanceChanged(i: Int) {
        // Position 0 gives 10 km and position 4 gives 4*10+10 = 50 km.
        viewModel.action.onNext(DistanceChangeMutation(i * 10 + 10))
    }

    override fun onMaxAgeChanged(i: Int) {
        // Uses the same 18-based offset as the minimum age, so both thumbs share one scale.
        viewModel.action.onNext(MaxAgeChangeMutation(i + 18))
    }
}
