// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the rows of a
// conversation. A row is the app's layout "rc_item_message" when it has one (as the app overrode the
// SDK's), else a plain sender line over a ProviderContainerView; the message text goes into the
// container "rc_content". Clicks go to RongIM's ConversationClickListener.
package io.rong.imkit.widget.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.ProviderContainerView
import io.rong.imlib.model.Message
import io.rong.message.LocationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage

/**
 * Builds each row from the app's rc_item_message layout, finding rc_title and rc_content by name,
 * or from a plain name-over-container layout when the app has none. The container then gets one
 * text view, which shows the message as plain text and marks a failed send.
 */
open class MessageListAdapter(private val context: Context) : BaseAdapter() {
    private var messages: List<UIMessage> = emptyList()

    private class Holder(val name: TextView?, val content: ProviderContainerView, val text: TextView)

    internal fun setMessages(list: List<UIMessage>) {
        messages = list
        notifyDataSetChanged()
    }

    override fun getCount() = messages.size

    override fun getItem(position: Int) = messages[position]

    override fun getItemId(position: Int) = messages[position].message.messageId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: newView(parent)
        bindView(view, position, getItem(position))
        return view
    }

    private fun newView(parent: ViewGroup): View {
        val res = context.resources
        val layout = res.getIdentifier("rc_item_message", "layout", context.packageName)
        val row: View
        val holder: Holder
        val text = TextView(context)
        if (layout != 0) {
            row = LayoutInflater.from(context).inflate(layout, parent, false)
            fun <T : View> find(name: String) = res.getIdentifier(name, "id", context.packageName)
                .takeIf { it != 0 }?.let { row.findViewById<T>(it) }
            holder = Holder(find("rc_title"), find("rc_content")!!, text)
        } else {
            holder = Holder(TextView(context), ProviderContainerView(context), text)
            row = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(holder.name)
                addView(holder.content)
            }
        }
        holder.content.addView(text)
        row.tag = holder
        return row
    }

    open fun bindView(v: View, position: Int, data: UIMessage) {
        val holder = v.tag as Holder
        val message = data.message
        (v as? LinearLayout)?.gravity = if (data.messageDirection == Message.MessageDirection.SEND) Gravity.END else Gravity.START
        holder.name?.text = RongIM.getInstance().getUserInfo(data.senderUserId)?.name ?: data.senderUserId
        holder.text.text = when (val content = message.content) {
            is TextMessage -> content.content
            is RichContentMessage -> content.title + "\n" + content.content
            is LocationMessage -> content.poi
            else -> ""
        } + if (message.sentStatus == Message.SentStatus.FAILED) "\n(not sent)" else ""
        holder.content.setOnClickListener { RongIM.conversationClickListener?.onMessageClick(context, it, message) }
        holder.content.setOnLongClickListener { RongIM.conversationClickListener?.onMessageLongClick(context, it, message) ?: false }
    }
}
