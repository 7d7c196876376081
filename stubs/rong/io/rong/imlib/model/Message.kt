// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a message of a
// conversation. messageId is the client's local id; uId is the server's message id.
package io.rong.imlib.model

class Message private constructor(
    var targetId: String,
    var conversationType: Conversation.ConversationType,
    var content: MessageContent
) {
    var messageId = 0
    var uId: String? = null
    var senderUserId = ""
    var messageDirection = MessageDirection.SEND
    var sentStatus = SentStatus.SENDING
    var sentTime = 0L

    enum class MessageDirection { SEND, RECEIVE }

    enum class SentStatus { SENDING, SENT, FAILED, RECEIVED }

    companion object {
        @JvmStatic
        fun obtain(targetId: String, type: Conversation.ConversationType, content: MessageContent) =
            Message(targetId, type, content)
    }
}
