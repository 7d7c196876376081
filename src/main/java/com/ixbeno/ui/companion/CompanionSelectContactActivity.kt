/*
 * Shows contact kinds as checkbox rows and reports the first row the user taps as a
 * ContactPickedEvent. Only the first two rows stay visible, labelled with the first two entries of
 * a string array in reversed order. The row, label and checkbox lists are matched by list
 * position, and that position is the kind that gets posted. After a tap, only that row's box is
 * checked and left visible for 500 ms; then the event is posted and the screen closes.
 */
package com.ixbeno.ui.companion

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.contact.clicks
import com.ixbeno.utils.ContactPickedEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

class CompanionSelectContactActivity : EmptyActivity() {
    override val layoutId = R.layout.ac_choose_contact_info

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.choose_contact_info.string
        //init ui
        layoutViews.drop(2).forEach { it.visibility = View.GONE }
        // The default of -1 leaves every box unchecked; any other value must be below the eight
        // checkboxes.
        if (initialType >= 0) checkBoxes[initialType].isChecked = true
        // zip stops at the shorter list, so only two views get text: for an array [a, b, …], view
        // 0 gets b and view 1 gets a.
        for ((textView, text) in textViews.zip(R.array.contact_info_type_arr.stringArray.take(2).asReversed())) {
            textView.text = text
        }
        //init clicks
        layoutViews.clicks()
            .take(1)
            .onEach {
                checkBoxes.forEach { it.isChecked = false }
                // The emitted value serves as the checkbox index and as the posted kind.
                checkBoxes[it].isChecked = true
                // The delay runs in lifecycleScope, so if the activity is destroyed first, the
                // coroutine is cancelled and no event is posted.
                delay(500)
                ContactPickedEvent(it).post()
                this@CompanionSelectContactActivity.finish()
            }
            .launchIn(lifecycleScope)
    }
    private val layoutViews by lazy {
        listOf(
            findViewById<LinearLayout>(ViewIds.layout1),
            findViewById<LinearLayout>(ViewIds.layout0),
            findViewById<LinearLayout>(ViewIds.layout2),
            findViewById<LinearLayout>(ViewIds.layout3),
            findViewById<LinearLayout>(ViewIds.layout4),
            findViewById<LinearLayout>(ViewIds.layout5),
            findViewById<LinearLayout>(ViewIds.layout6),
            findViewById<LinearLayout>(ViewIds.layout7)
        )
    }

    private val textViews by lazy {
        listOf(
            findViewById<TextView>(ViewIds.type2),
            findViewById<TextView>(ViewIds.type1),
            findViewById<TextView>(ViewIds.type3),
            findViewById<TextView>(ViewIds.type4),
            findViewById<TextView>(ViewIds.type5),
            findViewById<TextView>(ViewIds.type6),
            findViewById<TextView>(ViewIds.type7),
            findViewById<TextView>(ViewIds.type8)
        )
    }

    private val initialType by lazy {
        // An int extra is read here, and -1 means nothing is preselected.
        intent.getIntExtra("data", -1)
    }

    private val checkBoxes by lazy {
        listOf(
        findViewById<CheckBox>(ViewIds.checkbox1),
        findViewById<CheckBox>(ViewIds.checkbox0),
        findViewById<CheckBox>(ViewIds.checkbox2),
        findViewById<CheckBox>(ViewIds.checkbox3),
        findViewById<CheckBox>(ViewIds.checkbox4),
        findViewById<CheckBox>(ViewIds.checkbox5),
        findViewById<CheckBox>(ViewIds.checkbox6),
        findViewById<CheckBox>(ViewIds.checkbox7)
        )
    }
}
