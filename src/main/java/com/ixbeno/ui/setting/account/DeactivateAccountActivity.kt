/*
 * Collects reasons for deactivating the account from six check boxes and a free-text feedback
 * field, and sends them as a Deactivate request. The check box, row and reason lists are matched
 * by position, so index i in each refers to the same choice. Submitting with no box checked only
 * shows a toast. Otherwise the request runs under a loading indicator, errors become a failure
 * toast, and success goes to DeactivateSuccessConsumer. The subscription is added to disposables.
 */
package com.ixbeno.ui.setting.account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.google.android.material.checkbox.MaterialCheckBox
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.request.Deactivate
import com.ixbeno.network.ApiThrowable
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.ex.loading

class DeactivateAccountActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    private val layoutRes = R.layout.ac_deactivate_account

    override val viewModel = ActivityViewModel()

    override val layoutId get() = layoutRes

    /**
     * Lazy, so the lookups wait until first use in initView instead of running at construction,
     * when the activity has no views yet.
     */
    private val checkBoxes by lazy {
        listOf(
            findViewById<MaterialCheckBox>(ViewIds.checkBox1),
            findViewById<MaterialCheckBox>(ViewIds.checkBox2),
            findViewById<MaterialCheckBox>(ViewIds.checkBox3),
            findViewById<MaterialCheckBox>(ViewIds.checkBox4),
            findViewById<MaterialCheckBox>(ViewIds.checkBox5),
            findViewById<MaterialCheckBox>(ViewIds.checkBox6)
        )
    }

    /**
     * Tappable rows for the check boxes. The order must match checkBoxes, because initView pairs
     * the two lists by index with zip.
     */
    private val layouts by lazy {
        listOf(
            findViewById<LinearLayout>(ViewIds.layout1),
            findViewById<LinearLayout>(ViewIds.layout2),
            findViewById<LinearLayout>(ViewIds.layout3),
            findViewById<LinearLayout>(ViewIds.layout4),
            findViewById<LinearLayout>(ViewIds.layout5),
            findViewById<LinearLayout>(ViewIds.layout6)
        )
    }

    // Reason texts, in the same order as the check boxes
    private val reasons = listOf(
        "I have found an ideal match",
        "I didn't find what I wanted",
        "I didn't feel safe",
        "This is not working for me",
        "I'm taking a break from the site",
        "I'd rather not say"
    )

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.deactivate_account.string
        // Tapping a row toggles its check box
        checkBoxes.zip(layouts).forEach { pair ->
            pair.second.setOnClickListener {
                pair.first.isChecked = !pair.first.isChecked
            }
        }

        // The success view starts hidden every time the screen is set up.
        findViewById<View>(ViewIds.success).visibility = View.GONE
        findViewById<TextView>(ViewIds.submit).setOnClickListener {
            val str = checkBoxes
                .withIndex()
                .filter { it.value.isChecked }
                .map { reasons[it.index] }
                .joinToString(",")

            when {
                // Feedback is sent as typed and may be empty; only the joined reasons decide
                // whether the request is made.
                str.isNotEmpty() -> Deactivate(str, findViewById<EditText>(ViewIds.feedback).text.toString()).request()
                    .loading()
                    .catchError {
                        // An ApiThrowable shows the same "input a reason" message as the empty
                        // case, while any other error shows the generic deactivation failure
                        // message.
                        ShowFailedToast(
                            (
                                if (it is ApiThrowable)
                                    R.string.please_input_deactivate_reason_
                                else
                                    R.string.deactivate_failed
                            ).string
                        ).post()

                    }
                    .subscribe(DeactivateSuccessConsumer(this))
                    .addTo(disposables)
                else -> ShowFailedToast(R.string.please_input_deactivate_reason_.string).post()
            }
        }
    }
}
