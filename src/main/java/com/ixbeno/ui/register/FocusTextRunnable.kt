package com.ixbeno.ui.register

import android.app.Activity
import android.widget.EditText
import com.ixbeno.utils.ex.showKeyboard

/**
 * Puts the cursor at the end of [editText] and opens the keyboard for it, once the page showing it
 * has come in.
 */
class FocusTextRunnable(private val editText: EditText, private val activity: Activity) : Runnable {
    override fun run() {
        editText.setSelection(editText.text.length)
        activity.showKeyboard(editText)
    }
}
