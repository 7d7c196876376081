/*
 * Provides a single-field editor set up by intent extras: "data" picks the field type, "data1" the
 * starting text and "data2" whether an empty value may be saved. initView sets the title, line
 * mode, input type and an optional length limit for each type. A text watcher tracks whether the
 * field is empty and invalidates the options menu, so onPrepareOptionsMenu can enable or disable
 * Save. On Save, the text is checked against the limit, and against emptiness for names. It is
 * then posted on EventBus as an event specific to the type, and the screen finishes.
 */
package com.ixbeno.ui.me

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.SaveBankEvent
import com.ixbeno.utils.SaveDescriptionEvent
import com.ixbeno.utils.SaveGreetingEvent
import com.ixbeno.utils.SaveIdealDateEvent
import com.ixbeno.utils.SaveNameEvent
import com.ixbeno.utils.SetAccount
import com.ixbeno.utils.SetAmounts
import com.ixbeno.utils.SetOccupation
import com.ixbeno.utils.ex.InputLengthFilter

class EditTextActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId: Int = R.layout.ac_change_name
    override val viewModel = ActivityViewModel()

    /**
     * An unknown or missing type matches no branch: no title or limit is set, and Save posts
     * nothing but still finishes.
     */
    private val type : String by lazy { this.intent.getStringExtra("data")?:"" }
    private val initialText: String by lazy { intent.getStringExtra("data1")?:"" }
    /**
     * Defaults to true, so Save stays enabled on empty text unless the caller passes false.
     */
    private val allowEmpty: Boolean by lazy { intent.getBooleanExtra("data2", true) }

    /**
     * Read by onPrepareOptionsMenu; seeded from initialText before any edit, then kept current by
     * the text watcher.
     */
    private var empty = true

    /**
     * -1 means no limit; greeting and idealDate use 40 and description uses 1000. maxLengthResId
     * holds the matching message shown when the limit is hit.
     */
    private var maxLength = -1
    private var maxLengthResId = -1

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        empty = initialText.isEmpty()

        when (type) {
            "name" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(true)
                maxLength = -1
                maxLengthResId = -1

                supportActionBar?.title = ResourceUtils.getString(R.string.name)
            }
            "account" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(true)
                maxLength = -1
                maxLengthResId = -1

                supportActionBar?.title = ResourceUtils.getString(R.string.account_no)
                findViewById<EditText>(ViewIds.editText).inputType = InputType.TYPE_CLASS_NUMBER
            }
            "bank" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(true)
                maxLength = -1
                maxLengthResId = -1

                supportActionBar?.title = ResourceUtils.getString(R.string.bank)
            }
            "occupation" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(true)
                maxLength = -1
                maxLengthResId = -1

                supportActionBar?.title = ResourceUtils.getString(R.string.occupation)
            }
            "amounts" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(true)
                maxLength = -1
                maxLengthResId = -1

                supportActionBar?.title = ResourceUtils.getString(R.string.amounts)
                findViewById<EditText>(ViewIds.editText).inputType = InputType.TYPE_CLASS_NUMBER
            }
            "greeting" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(false)
                maxLength = 40
                maxLengthResId = R.string._40_characters_limited

                supportActionBar?.title = ResourceUtils.getString(R.string.greeting_words)
                findViewById<EditText>(ViewIds.editText).setLines(5)
            }
            "description" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(false)
                maxLength = 1000
                maxLengthResId = R.string._1000_characters_limited

                supportActionBar?.title = ResourceUtils.getString(R.string.self_description)
                findViewById<EditText>(ViewIds.editText).setLines(5)
            }
            "idealDate" -> {
                findViewById<EditText>(ViewIds.editText).setSingleLine(false)
                maxLength = 40
                maxLengthResId = R.string._40_characters_limited

                supportActionBar?.title = ResourceUtils.getString(R.string.my_ideal_first_date)
                findViewById<EditText>(ViewIds.editText).setLines(5)
            }
        }

        // The text is set before the filter is installed below, so a prefilled value longer than
        // the limit is not trimmed. The cursor is placed at its end.
        findViewById<EditText>(ViewIds.editText).setText(initialText)
        findViewById<EditText>(ViewIds.editText).setSelection(initialText.length)
        // The filter is installed only when both limit and message are set, so the single-line
        // types accept any length.
        if (maxLength != -1 && maxLengthResId != -1)
            findViewById<EditText>(ViewIds.editText).filters = arrayOf(InputLengthFilter(maxLength, ResourceUtils.getString(maxLengthResId)))

        findViewById<EditText>(ViewIds.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after each edit; invalidateOptionsMenu makes the system call
                // onPrepareOptionsMenu again to re-evaluate Save.
                empty = s == null || s.isEmpty()
                invalidateOptionsMenu()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ac_change_description, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The super result is ignored: this returns true for every item except a rejected save,
        // which returns false and keeps the screen open.
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.menu_ac_change_info_save -> {
                val text = findViewById<EditText>(ViewIds.editText).text.toString()

                // limit the length
                if (maxLength != -1 && text.length > maxLength) {
                    // This catches over-long prefilled text that the input filter never trimmed.
                    // For example, a 45-character greeting passed in "data1" shows the
                    // 40-character message here.
                    EventBus.post(ShowFailedToast(ResourceUtils.getString(maxLengthResId)))
                    return false
                }

                when (type) {
                    "name" -> {
                        // Name is the only type that rejects empty text itself, whatever
                        // allowEmpty says.
                        if (text.isEmpty()) {
                            EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.user_should_be_at_least_1_character)))
                            return false

                        }
                        EventBus.post(SaveNameEvent(text))

                    }
                    "bank" -> EventBus.post(SaveBankEvent(text))
                    "account" -> EventBus.post(SetAccount(text))
                    "occupation" -> EventBus.post(SetOccupation(text))
                    "amounts" -> EventBus.post(SetAmounts(text))
                    "greeting" -> EventBus.post(SaveGreetingEvent(text))
                    "description" -> EventBus.post(SaveDescriptionEvent(text))
                    "idealDate" -> EventBus.post(SaveIdealDateEvent(text))
                }
                // The screen closes right after posting; storing the value is left to subscribers
                // of the event.
                finish()
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Save is enabled when empty values are allowed or the field has text; allowEmpty false
        // with an empty field disables it.
        menu?.findItem(R.id.menu_ac_change_info_save)?.setEnabled(allowEmpty || !empty)
        return super.onPrepareOptionsMenu(menu)
    }
}
