// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the list of chats,
// one row each from RongIMClient's store (the other user's name, the last message, the unread count),
// latest first. A tap goes to the app's ConversationListBehaviorListener, else opens the chat.
package io.rong.imkit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.LocationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage

/**
 * Lists each stored conversation as one plain text row: the other user's name, with any unread
 * count in brackets, over the last message's text. The rows are rebuilt on every store change. A
 * tap goes to the behavior listener, and a private chat opens only when that listener does not
 * return true.
 */
class ConversationListFragment : Fragment() {
    private var adapter: ArrayAdapter<String>? = null
    private var conversations = emptyList<Conversation>()
    private val storeListener: () -> Unit = { refresh() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1).also { adapter = it }
        RongIMClient.getInstance().addStoreListener(storeListener)
        refresh()
        return ListView(context).apply {
            this.adapter = adapter
            setOnItemClickListener { _, view, position, _ ->
                val conversation = UIConversation(conversations[position])
                if (RongIM.conversationListBehaviorListener?.onConversationClick(context, view, conversation) != true) {
                    RongIM.getInstance().startPrivateChat(context, conversation.conversationTargetId, name(conversation.conversationTargetId))
                }
            }
            setOnItemLongClickListener { _, view, position, _ ->
                RongIM.conversationListBehaviorListener?.onConversationLongClick(context, view, UIConversation(conversations[position])) ?: false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RongIMClient.getInstance().removeStoreListener(storeListener)
        adapter = null
    }

    private fun name(userId: String) = RongIM.getInstance().getUserInfo(userId)?.name ?: userId

    private fun refresh() {
        val adapter = adapter ?: return
        conversations = RongIMClient.getInstance().getConversationList()
        adapter.clear()
        adapter.addAll(conversations.map { conversation ->
            val text = when (val content = conversation.messages.last().content) {
                is TextMessage -> content.content
                is RichContentMessage -> content.title
                is LocationMessage -> content.poi.orEmpty()
                else -> ""
            }
            val unread = conversation.unreadMessageCount.takeIf { it > 0 }?.let { " ($it)" }.orEmpty()
            "${name(conversation.targetId)}$unread\n$text"
        })
    }
}
