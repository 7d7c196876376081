/*
 * Sets the contact row's visibility and up to three icon slots from a contact list, with one icon
 * per contact type. An empty list uses INVISIBLE, so the row keeps its space in the layout.
 */
package com.ixbeno.items.profile

import android.view.View
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.utils.enums.ContactIcons
import kotlinx.android.synthetic.main.item_profile_name.view.*

internal class ContactIconsUpdater(private val view: View) : (List<ContactInfo>) -> Unit {
    override fun invoke(contacts: List<ContactInfo>) {
        if (contacts.isEmpty()) {
            view.contactLayout.visibility = View.INVISIBLE
        } else {
            view.contactLayout.visibility = View.VISIBLE

            val icons = listOf(view.contactInfo1, view.contactInfo2, view.contactInfo3)
            // zip stops at the shorter list, so any contacts beyond the third get no icon.
            contacts.zip(icons).forEach {
                it.second.visibility = View.VISIBLE
                it.second.setImageResource(ContactIcons.getIconRes(it.first.contact_info_type))
            }
            // Hides the slots left unused; with two contacts, slot index 2 becomes GONE.
            for (i in contacts.size until icons.size) {
                icons[i].visibility = View.GONE
            }
        }
    }
}
