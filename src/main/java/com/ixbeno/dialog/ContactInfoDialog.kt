package com.ixbeno.dialog

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.sudy.cougar.R
import com.ixbeno.content.response.ContactInfo
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray

/**
 * Shows contact entries, one "kind: account" line each; [remaining], when given, is how many more
 * members' contacts the user may still view.
 */
class ContactInfoDialog(private val context: Context, private val contacts: List<ContactInfo>, private val remaining: Int? = null) {

    fun show() {
        // contact_info_type is the index into the kinds: "0" phone, "1" email ... "7" QQ.
        val kinds = R.array.contact_info_type_arr.stringArray
        val lines = contacts.map { "${kinds.getOrElse(it.contact_info_type.toIntOrNull() ?: 0) { kinds[0] }}: ${it.value}" }
        val left = remaining?.let { String.format(R.string.contact_views_left.string, it) }
        MaterialDialog(context).show {
            title(R.string.view_contact_info)
            message(text = (lines + listOfNotNull(left)).joinToString("\n"))
            positiveButton(R.string.ok)
        }
    }
}
