/*
 * Sets the row's type label from a chat type code.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class ChatTypeLabel(private val itemView: View) : (String) -> Unit {
    override fun invoke(value: String) {
        // Only "0", "1" and "2" have a branch. Any other code leaves the label's current text
        // unchanged.
        when (value) {
            "0" -> itemView.findViewById<TextView>(R.id.type).text = ResourceUtils.getString(R.string.text_chat)
            "1" -> itemView.findViewById<TextView>(R.id.type).text = ResourceUtils.getString(R.string.voice_chat)
            "2" -> itemView.findViewById<TextView>(R.id.type).text = ResourceUtils.getString(R.string.video_chat)
        }
    }

}
