package com.torririx.base.util.ex

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.ixbeno.utils.ex.appContext

/** Puts this text on the clipboard under [label]. */
fun String.copy(label: String) {
    (appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, this))
}
