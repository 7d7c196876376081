/*
 * Turns the login dialog's next button on or off whenever either field changes. It reads both
 * fields from the layout and ignores the emitted text.
 */
package com.ixbeno.dialog

import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.internal.main.DialogLayout
import com.ixbeno.ViewIds
import io.reactivex.functions.Consumer

internal class ButtonStateUpdater(private val layout: DialogLayout) : Consumer<CharSequence> {
    override fun accept(t: CharSequence) {
        val email = layout.findViewById<EditText>(ViewIds.email).text.toString()
        val password = layout.findViewById<EditText>(ViewIds.password).text.toString()

        // Example: a 5-character email with a 6-character password enables it, while a
        // 26-character password disables it.
        layout.findViewById<TextView>(ViewIds.next).isEnabled = email.length >= 5 && password.length >= 6 && password.length <= 25
    }
}
