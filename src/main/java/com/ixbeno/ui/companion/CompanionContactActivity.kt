/*
 * Lets the user enter one contact value and hands it to the rest of the app as an event. The kind
 * of value arrives as a string extra parsed to an int, where 0 gives an email keyboard and 1 a
 * phone keyboard, and the starting text arrives as a second extra. A text watcher and a
 * subscription to ContactPickedEvent keep the save view enabled by the same rule. The text must be
 * non-empty, and for kind 0 it must also pass the email check. Saving posts one ContactInfo
 * carrying the kind as a string, then closes the screen.
 */
package com.ixbeno.ui.companion

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.adgvcxz.addTo
import com.torririx.base.util.ex.isEmail
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.AddContactInfoEvent
import com.ixbeno.utils.ContactPickedEvent
import org.jetbrains.anko.startActivity

class CompanionContactActivity : EmptyActivity() {
    override val layoutId = R.layout.activity_companion_contact
    companion object {
        /**
         * Both values travel as strings under "data" and "data1", and the kind is read back with
         * toIntOrNull, so a non-numeric kind becomes 0.
         */
        fun start(context: Context, contactType: String, contactContent: String)
                = context.startActivity<CompanionContactActivity>("data" to contactType, "data1" to contactContent)
    }

    /**
     * Current kind: set from the extra, then replaced by each picked event, so the watcher and
     * save always use the latest pick.
     */
    private var contactType = 0

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        contactType = initialType
        supportActionBar?.title = R.string.add_companion_contact.string
        when (contactType) {
            0 -> findViewById<EditText>(ViewIds.content).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            1 -> findViewById<EditText>(ViewIds.content).inputType = InputType.TYPE_CLASS_PHONE
        }
        // The kind is used directly as an index into the type names, so it must be within that
        // array's range.
        findViewById<TextView>(ViewIds.type).text = typeNames[contactType]
        findViewById<EditText>(ViewIds.content).setText(initialContent)
        findViewById<EditText>(ViewIds.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    when (contactType) {
                        0 -> findViewById<TextView>(ViewIds.save).isEnabled =
                            editable.length != 0 && editable.toString().isEmail
                        else -> findViewById<TextView>(ViewIds.save).isEnabled = editable.length != 0
                    }
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<TextView>(ViewIds.save).setOnClickListener {
            // Only emptiness is checked here; the email rule is enforced solely through the save
            // view's enabled state.
            if (findViewById<EditText>(ViewIds.content).text.isNotEmpty()) {
                AddContactInfoEvent(listOf(ContactInfo(contactType.toString(),
                    findViewById<EditText>(ViewIds.content).text.toString()))).post()
                this.finish()
            }
        }
    }

    override fun initBinding() {
        ContactPickedEvent::class.java.toObservable()
            .subscribe { event ->
                contactType = event.type
                // Example: kind 1 with "123" enables save; kind 0 with "abc" enables it only if
                // isEmail accepts it.
                findViewById<TextView>(ViewIds.save).isEnabled =
                    findViewById<EditText>(ViewIds.content).text.toString().length > 0 &&
                        (event.type != 0 || findViewById<EditText>(ViewIds.content).text.toString().isEmail)
                findViewById<TextView>(ViewIds.type).text = typeNames[event.type]
                when (event.type) {
                    0 -> findViewById<EditText>(ViewIds.content).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    1 -> findViewById<EditText>(ViewIds.content).inputType = InputType.TYPE_CLASS_PHONE
                }
            }.addTo(disposables)
    }

    /**
     * Lazy, so the array and intent extras are read on first use inside initView, after the intent
     * is available.
     */
    private val typeNames by lazy { R.array.companion_contact_info_type_arr.stringArray }
    private val initialType by lazy { intent.getStringExtra("data")?.toIntOrNull() ?: 0 }
    private val initialContent by lazy { intent.getStringExtra("data1") ?: "" }
}
