/*
 * Flips the password field between hidden and visible on each eye-icon click and swaps the icon to
 * match. The current input type picks the branch: exactly text class plus the password variation
 * counts as hidden, and any other value is treated as visible.
 */
package com.ixbeno.dialog

import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.internal.main.DialogLayout
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class PasswordToggler(private val layout: DialogLayout) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (layout.findViewById<EditText>(ViewIds.password).inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            layout.findViewById<ImageView>(ViewIds.eye).setImageResource(R.mipmap.ic_welcome_login_eyes_display)
            // Only the visible-password variation is set, without TYPE_CLASS_TEXT, so the next
            // click fails the check above and takes the else branch.
            layout.findViewById<EditText>(ViewIds.password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            layout.findViewById<EditText>(ViewIds.password).setSelection(layout.findViewById<EditText>(ViewIds.password).text.length)
        } else {
            layout.findViewById<ImageView>(ViewIds.eye).setImageResource(R.mipmap.ic_welcome_login_eyes_hide)
            // Restores the exact combination the check compares against, so the toggle keeps
            // alternating.
            layout.findViewById<EditText>(ViewIds.password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            layout.findViewById<EditText>(ViewIds.password).setSelection(layout.findViewById<EditText>(ViewIds.password).text.length)
        }
    }
}
