// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): what the chat screens
// show of a message (UIMessage, one list row) and of a conversation (UIConversation).
package io.rong.imkit.model

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class UIMessage(val message: Message) {
    val messageDirection get() = message.messageDirection
    val senderUserId get() = message.senderUserId
    val targetId get() = message.targetId
}

class UIConversation(val conversation: Conversation) {
    val conversationTargetId get() = conversation.targetId
}
