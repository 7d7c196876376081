// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): one conversation of
// the client's store (per target id), with its messages and unread count.
package io.rong.imlib.model

class Conversation(val conversationType: ConversationType, val targetId: String) {
    internal val messages = mutableListOf<Message>()
    var unreadMessageCount = 0
        internal set

    enum class ConversationType(private val typeName: String) {
        PRIVATE("private");

        // Used in conversation uris (rong://<package>/conversation/<name>?targetId=...)
        fun getName() = typeName
    }
}
