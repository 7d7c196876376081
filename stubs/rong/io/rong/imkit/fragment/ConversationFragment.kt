// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the chat screen, a
// list of the conversation's messages from RongIMClient's store over the input bar (RongExtension).
// The conversation comes from `uri`; while shown, its unread count is cleared.
package io.rong.imkit.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * Builds the chat screen in code: a ListView of the target's stored messages sits over a
 * RongExtension input bar. The list reloads on every store change, on resume and whenever uri is
 * set. The unread count is cleared only while the fragment is resumed and has a target.
 */
open class ConversationFragment : Fragment() {
    var targetId = ""
        private set
    var conversationType = Conversation.ConversationType.PRIVATE
        private set
    lateinit var messageAdapter: MessageListAdapter
        private set
    private var list: ListView? = null
    private var extension: RongExtension? = null
    private val storeListener: () -> Unit = { refresh() }

    /** rong://<package>/conversation/<type name>?targetId=<id> */
    var uri: Uri? = null
        set(value) {
            field = value
            targetId = value?.getQueryParameter("targetId").orEmpty()
            conversationType = Conversation.ConversationType.values().firstOrNull { it.getName() == value?.lastPathSegment }
                ?: Conversation.ConversationType.PRIVATE
            extension?.bind(this, conversationType, targetId)
            refresh()
        }

    open fun onResolveAdapter(context: Context) = MessageListAdapter(context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        messageAdapter = onResolveAdapter(context)
        val list = ListView(context).apply {
            adapter = messageAdapter
            transcriptMode = AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        }
        val extension = RongExtension(context).apply {
            bind(this@ConversationFragment, conversationType, targetId)
            sendToggle.setOnClickListener { onSendToggleClick(it, inputEditText.text.toString()) }
            voiceToggle.setOnTouchListener { v, event -> onVoiceInputToggleTouch(v, event); true }
        }
        this.list = list
        this.extension = extension
        RongIMClient.getInstance().addStoreListener(storeListener)
        refresh()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(extension)
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RongIMClient.getInstance().removeStoreListener(storeListener)
        list = null
        extension = null
    }

    /** Sends the typed text to the target as a TextMessage and empties the field. */
    open fun onSendToggleClick(v: View, text: String) {
        if (text.isBlank() || targetId.isEmpty()) return
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null)
        extension?.inputEditText?.setText("")
    }

    /** Voice messages are not part of this stand-in: holding the button records nothing. */
    open fun onVoiceInputToggleTouch(v: View, event: MotionEvent) {}

    private fun refresh() {
        if (list == null) return
        val client = RongIMClient.getInstance()
        messageAdapter.setMessages(client.getMessages(targetId).map(::UIMessage))
        if (isResumed && targetId.isNotEmpty()) client.clearMessagesUnreadStatus(conversationType, targetId)
    }
}
