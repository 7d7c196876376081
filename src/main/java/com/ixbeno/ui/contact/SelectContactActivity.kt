/*
 * Lets the user pick one of eight contact-info types, where each row, label and checkbox share the
 * same list position. The int "data" extra does two jobs: a value of 0 or more preselects that
 * checkbox, and the value also decides what a click leads to. Only the first click is handled. The
 * clicked box alone ends up checked, and after a short pause the activity either posts an event
 * with the index or opens ContactInfoActivity, then finishes.
 */
package com.ixbeno.ui.contact

import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.post
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.ContactPickedEvent
import com.ixbeno.utils.ContactSelectedEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import org.jetbrains.anko.startActivity

class SelectContactActivity : EmptyActivity() {

    override val layoutId = R.layout.ac_choose_contact_info

    private val layouts by lazy {
        listOf(findViewById<LinearLayout>(ViewIds.layout0), findViewById<LinearLayout>(ViewIds.layout1), findViewById<LinearLayout>(ViewIds.layout2), findViewById<LinearLayout>(ViewIds.layout3),
            findViewById<LinearLayout>(ViewIds.layout4), findViewById<LinearLayout>(ViewIds.layout5), findViewById<LinearLayout>(ViewIds.layout6), findViewById<LinearLayout>(ViewIds.layout7))
    }

    private val texts by lazy {
        listOf(findViewById<TextView>(ViewIds.type1), findViewById<TextView>(ViewIds.type2), findViewById<TextView>(ViewIds.type3), findViewById<TextView>(ViewIds.type4),
            findViewById<TextView>(ViewIds.type5), findViewById<TextView>(ViewIds.type6), findViewById<TextView>(ViewIds.type7), findViewById<TextView>(ViewIds.type8))
    }

    private val checkBoxes by lazy {
        listOf(findViewById<CheckBox>(ViewIds.checkbox0), findViewById<CheckBox>(ViewIds.checkbox1), findViewById<CheckBox>(ViewIds.checkbox2), findViewById<CheckBox>(ViewIds.checkbox3),
            findViewById<CheckBox>(ViewIds.checkbox4), findViewById<CheckBox>(ViewIds.checkbox5), findViewById<CheckBox>(ViewIds.checkbox6), findViewById<CheckBox>(ViewIds.checkbox7))
    }

    private val infoType: Int by lazy {
        // A missing extra gives -1, which means no preselection and the new-entry path below.
        this.intent.getIntExtra("data", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.choose_contact_info.string
        // Only 0 to 7 are valid here, because a larger value would throw on the checkbox lookup.
        if (infoType >= 0) {
            checkBoxes[infoType].isChecked = true
        }
        // zip stops at the shorter list, so if the array has fewer than eight entries the
        // remaining labels keep their layout text.
        texts.zip(R.array.contact_info_type_arr.stringArray).forEach { (text, type) ->
            text.setText(type)
        }
        // take(1) ignores later taps, and launchIn ties the flow to lifecycleScope, so leaving
        // during the delay cancels it before anything is posted or started.
        layouts.clicks()
            .take(1)
            .onEach {
                checkBoxes.forEach {
                    it.isChecked = false
                }
                checkBoxes[it].isChecked = true
                // keep the new selection visible for a moment before leaving
                delay(500)
                // -1 opens ContactInfoActivity with a new entry; any other value reports the chosen index
                if (infoType == -2) {
                    // -2 posts ContactSelectedEvent, while every value other than -2 and -1
                    // reaches ContactPickedEvent in the else branch.
                    ContactSelectedEvent(it).post()
                } else if (infoType == -1) {
                    // The new entry's type is the row index as text, so row 3 gives "3", and its
                    // value is empty.
                    startActivity<ContactInfoActivity>("data" to arrayListOf(ContactInfo(contact_info_type = it.toString(),value = "")))
                } else {
                    ContactPickedEvent(it).post()
                }
                finish()
            }
            .launchIn(lifecycleScope)
    }
}
