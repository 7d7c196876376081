/*
 * Lets the user pick a country, then a state, then a city, from three lists held in a ViewFlipper.
 * Each list is driven by its own part of ChooseAddressViewModel, and clicks on address rows become
 * actions on the view model's action stream. The view model's current value picks which list is
 * shown and sets the title. A quick letter bar jumps the visible list to a letter header. initView
 * must run before initBinding, because scrolling relies on the linear layout managers set there.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.os.Bundle
import android.widget.ViewFlipper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.itemClicks
import com.adgvcxz.toBuilder
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.items.address.ItemAddressModel
import com.ixbeno.items.address.ItemAddressView
import com.ixbeno.items.address.ItemAddressViewModel
import com.ixbeno.items.address.ItemLetterView
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetCity
import com.ixbeno.utils.SetCountryAction
import com.ixbeno.utils.SetStateAction
import com.ixbeno.widgets.QuickLetterView
import org.jetbrains.anko.startActivity

class ChooseAddressActivity : BaseActivity<ChooseAddressViewModel, ChooseAddressAction>() {

    private val layoutRes = R.layout.activity_choose_address
    override val layoutId: Int
        get() = layoutRes

    /**
     * Puts the boolean under the "data" extra, which the viewModel reads back when it is first
     * used.
     */
    companion object Launcher {
        fun start(context: Context, value: Boolean) {
            context.startActivity<ChooseAddressActivity>("data" to value)
        }
    }

    /**
     * Built lazily so the intent is available. When the "data" extra is missing, false is passed.
     */
    override val viewModel: ChooseAddressViewModel by lazy {
        ChooseAddressViewModel(intent.getBooleanExtra("data", false))
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Keep these as LinearLayoutManager, because scrollToAddressIndex casts the layout manager
        // to that type.
        findViewById<RecyclerView>(ViewIds.countryRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.stateRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.cityRecyclerView).layoutManager = LinearLayoutManager(this)

        // Matches position 0, so the title is right before the first current value arrives.
        supportActionBar?.title = R.string.countries.string
    }

    override fun initBinding() {
        // Address rows get an address view, every other row is a letter header
        val generateItems = { item: RecyclerItemViewModel<out IModel> ->
            if (item is ItemAddressViewModel) ItemAddressView() else ItemLetterView()
        }

        // Adapters are set here, before the click streams below cast each adapter to
        // RecyclerAdapter.
        findViewById<RecyclerView>(ViewIds.countryRecyclerView).adapter = RecyclerAdapter(viewModel.countryViewModel, generateItems)
        findViewById<RecyclerView>(ViewIds.stateRecyclerView).adapter = RecyclerAdapter(viewModel.stateViewModel, generateItems)
        findViewById<RecyclerView>(ViewIds.cityRecyclerView).adapter = RecyclerAdapter(viewModel.cityViewModel, generateItems)

        viewModel.toBuilder {
            // Sends the model's letters list to the quick letter bar, which turns touches into
            // header indices.
            section<List<String>> {
                item {
                    value { letters }
                    behavior { findViewById<QuickLetterView>(ViewIds.letter).letters = it }
                }
            }
            section<Int> {
                // distinctUntilChanged stops an unchanged current value from setting the title and
                // the flipper again.
                filter { distinctUntilChanged() }
                item {
                    value { current }
                    behavior { position ->
                        when (position) {
                            0 -> {
                                supportActionBar?.title = R.string.countries.string
                            }
                            1 -> {
                                supportActionBar?.title = R.string.states.string
                            }
                            2 -> {
                                supportActionBar?.title = R.string.cities.string
                            }
                        }

                        // This assumes the flipper's children are ordered country, state, city,
                        // matching the titles above.
                        findViewById<ViewFlipper>(ViewIds.locationFlipper).displayedChild = position
                    }
                }
            }
        }.addTo(disposables)

        (findViewById<RecyclerView>(ViewIds.countryRecyclerView).adapter as RecyclerAdapter)
        .itemClicks()
        .map { index ->
            viewModel.countryViewModel.currentModel()
                .items[index]
                .currentModel()
        }
        .ofType(ItemAddressModel::class.java)
        .map {
            // Each click index is turned into that row's current model. ofType drops letter header
            // models, so only an address row sends its name as the chosen country.
            SetCountryAction(it.name)
        }
        .bindTo(viewModel.action)
        .addTo(disposables)

        (findViewById<RecyclerView>(ViewIds.stateRecyclerView).adapter as RecyclerAdapter)
        .itemClicks()
        .map { index ->
            viewModel.stateViewModel.currentModel()
                .items[index]
                .currentModel()
        }
        .ofType(ItemAddressModel::class.java)
        .map {
            // The same mapping as for countries, applied to the state list.
            SetStateAction(it.name)
        }
        .bindTo(viewModel.action)
        .addTo(disposables)

        (findViewById<RecyclerView>(ViewIds.cityRecyclerView).adapter as RecyclerAdapter)
        .itemClicks()
        .map { index ->
            viewModel.cityViewModel.currentModel()
                .items[index]
                .currentModel()
        }
        .ofType(ItemAddressModel::class.java)
        .map {
            // The same mapping, applied to the city list.
            SetCity(it.name)
        }
        .bindTo(viewModel.action)
        .addTo(disposables)

        // Negative indices are ignored. distinctUntilChanged means the same header index, sent
        // several times in a row, scrolls only once.
        findViewById<QuickLetterView>(ViewIds.letter).action.filter {
            it >= 0
        }.distinctUntilChanged().subscribe {
            scrollToAddressIndex(it)
        }.addTo(disposables)

        // Subscribes to SetAddressValue events by their class. Each event closes this screen.
        SetAddressValue::class.java.toObservable().subscribe {
            this.finish()
        }.addTo(disposables)
    }

    // Scrolls the visible list to the letter header with the given index (the index of its letter)
    private fun scrollToAddressIndex(position:Int){
        // The flipper's current child is the list chosen by the view model's current value.
        val recyclerView = findViewById<ViewFlipper>(ViewIds.locationFlipper).currentView
        // If the shown child is not a RecyclerView with a RecyclerAdapter, nothing happens.
        if (recyclerView is RecyclerView && recyclerView.adapter is RecyclerAdapter){
            val adapter = recyclerView.adapter as RecyclerAdapter
            val datas = adapter.viewModel.currentModel().items
            // Counts letter headers only. For [header A, addr, addr, header B, addr], position 1
            // maps to adapter index 3.
            var itemPosition = 0
            datas.forEachIndexed { index, data ->
                if (data !is ItemAddressViewModel){
                    // Stops at the first match. A position past the last header scrolls
                    // nowhere.
                    if (itemPosition == position){
                        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index,0)
                        // forEachIndexed is inline, so this return leaves scrollToAddressIndex
                        // itself, not just the lambda.
                        return
                    }
                    // Only header rows move the counter forward, so address rows never shift the
                    // header count.
                    itemPosition++
                }

            }
        }
    }
}
