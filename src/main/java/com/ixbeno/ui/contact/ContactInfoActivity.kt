package com.ixbeno.ui.contact

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.AddContactInfoEvent
import com.ixbeno.utils.ContactSelectedEvent
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.toObservable
import org.jetbrains.anko.startActivity

/**
 * Edits the user's contact entries, one row each: the type (an index of contact_info_type_arr)
 * and the account. Save hands the list back to the edit profile screen (AddContactInfoEvent),
 * which sends it with the profile; a row left empty is dropped.
 */
class ContactInfoActivity : EmptyActivity() {

    companion object {
        /** The edit screen's available mode changes nothing here. */
        @Suppress("UNUSED_PARAMETER")
        fun start(context: Context, available: Boolean, contacts: ArrayList<ContactInfo>) =
            context.startActivity<ContactInfoActivity>("data" to contacts)
    }

    override val layoutId = R.layout.activity_contact_info

    private val types by lazy { R.array.contact_info_type_arr.stringArray }

    private val rows = mutableListOf<Pair<String, EditText>>()

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.add_contact)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("data") as? List<ContactInfo>).orEmpty().forEach { addRow(it) }
        // A new row's type is picked on the chooser, which answers (mode -2) with the index.
        findViewById<TextView>(R.id.add).setOnClickListener { startActivity<SelectContactActivity>("data" to -2) }
        ContactSelectedEvent::class.java.toObservable()
            .subscribe { addRow(ContactInfo(it.index.toString())) }
            .addTo(disposables)
        findViewById<TextView>(R.id.save).setOnClickListener {
            AddContactInfoEvent(rows.map { ContactInfo(it.first, it.second.text.toString().trim()) }
                .filter { it.value.isNotEmpty() }).post()
            finish()
        }
    }

    private fun addRow(info: ContactInfo) {
        val contacts = findViewById<LinearLayout>(R.id.contacts)
        val row = layoutInflater.inflate(R.layout.item_contact_info, contacts, false)
        row.findViewById<TextView>(R.id.type).text = types.getOrElse(info.contact_info_type.toIntOrNull() ?: 0) { "" }
        val value = row.findViewById<EditText>(R.id.value)
        value.setText(info.value)
        // Type 0 is a phone number and 1 an email address; the others are account names.
        value.inputType = when (info.contact_info_type) {
            "0" -> InputType.TYPE_CLASS_PHONE
            "1" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_CLASS_TEXT
        }
        rows += info.contact_info_type to value
        contacts.addView(row)
    }
}
