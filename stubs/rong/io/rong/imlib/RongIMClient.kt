// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the IM client. It
// keeps the connection (token, current user), the store of conversations per target id with their
// messages and unread counts, blocking and the registry of message types, and exchanges messages
// with the IM server through RongTransport. Server calls run on one background thread, in order;
// callbacks, listeners and the store live on the main thread.
package io.rong.imlib

import android.os.Handler
import android.os.Looper
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.LocationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class RongIMClient private constructor() {

    abstract class ConnectCallback {
        abstract fun onSuccess(userId: String)
        abstract fun onError(code: ConnectionErrorCode?)
        abstract fun onDatabaseOpened(databaseOpenStatus: DatabaseOpenStatus?)
    }

    abstract class OperationCallback {
        abstract fun onSuccess()
        abstract fun onError(errorCode: ErrorCode)
    }

    abstract class ResultCallback<T> {
        abstract fun onSuccess(result: T)
        abstract fun onError(errorCode: ErrorCode)
    }

    interface OnReceiveMessageListener {
        /** left: how many messages of the same pull still follow this one. */
        fun onReceived(message: Message, left: Int): Boolean
    }

    enum class ConnectionErrorCode(val value: Int) {
        RC_NET_UNAVAILABLE(30002),
        RC_CONN_SERVER_UNAVAILABLE(31003),
        RC_CONN_TOKEN_INCORRECT(31004)
    }

    enum class DatabaseOpenStatus { DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR }

    /** Codes as the IM server sends them (RongTransport). */
    enum class ErrorCode(val code: String) {
        UNKNOWN("-1"),
        RC_NET_UNAVAILABLE("30002"),
        NOT_CONNECTED("401"),
        FORBIDDEN("403"),
        REJECTED_BY_BLACKLIST("405");

        companion object {
            fun of(code: String) = values().firstOrNull { it.code == code } ?: UNKNOWN
        }
    }

    private val main = Handler(Looper.getMainLooper())
    // One thread for every server call, so they run in order and pullNow() can wait behind them
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "rong-im").apply { isDaemon = true } }
    private var pulling: ScheduledFuture<*>? = null
    @Volatile private var token: String? = null
    @Volatile var currentUserId: String? = null
        private set
    private var lastId = 0L // worker thread only

    // main thread only
    private val conversations = LinkedHashMap<String, Conversation>()
    private var nextLocalId = 1
    // The user the worker last connected (currentUserId follows on the main thread)
    private var connectedUserId: String? = null
    private var receiveListener: OnReceiveMessageListener? = null
    private val storeListeners = mutableListOf<() -> Unit>()

    fun connect(token: String, callback: ConnectCallback?) {
        worker.execute {
            val reply = call("connect", token, JSONObject())
            val userId = reply?.optString("user_id").orEmpty()
            val ok = reply?.code == RongTransport.OK && userId.isNotEmpty()
            val sameUser = userId == connectedUserId
            // A new user's store starts from the server's history of their chats
            val history = reply?.optJSONArray("messages")?.takeIf { ok && !sameUser }
                ?.let { items -> (0 until items.length()).mapNotNull { message(items.getJSONObject(it), userId) } }.orEmpty()
            if (ok) {
                lastId = if (sameUser) maxOf(lastId, reply!!.optLong("last_id")) else reply!!.optLong("last_id")
                this.token = token
                connectedUserId = userId
                pulling?.cancel(false)
                pulling = worker.scheduleWithFixedDelay({ pull() }, 1, 1, TimeUnit.SECONDS)
            }
            main.post {
                when {
                    ok -> {
                        // The new user shows only once the store holds their conversations alone
                        if (!sameUser) clearStore()
                        history.forEach { (message, unread) -> message.messageId = nextLocalId++; store(message, unread) }
                        currentUserId = userId
                        callback?.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS)
                        callback?.onSuccess(userId)
                    }
                    reply == null -> callback?.onError(ConnectionErrorCode.RC_NET_UNAVAILABLE)
                    reply.code == ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT.value.toString() ->
                        callback?.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)
                    else -> callback?.onError(ConnectionErrorCode.RC_CONN_SERVER_UNAVAILABLE)
                }
            }
        }
    }

    /** Stops pulling; the store stays for the same user's next connect. */
    fun disconnect() {
        pulling?.cancel(false)
        pulling = null
        token = null
    }

    /** Disconnects and forgets the user with its conversations. */
    fun logout() {
        disconnect()
        worker.execute { connectedUserId = null }
        currentUserId = null
        onMain { clearStore() }
    }

    fun sendMessage(message: Message, pushContent: String?, pushData: String?, callback: IRongCallback.ISendMessageCallback?) {
        // pushContent/pushData feed offline push, which this stand-in has not
        onMain {
            message.messageId = nextLocalId++
            message.senderUserId = currentUserId.orEmpty()
            message.messageDirection = Message.MessageDirection.SEND
            message.sentStatus = Message.SentStatus.SENDING
            message.sentTime = System.currentTimeMillis()
            store(message, false)
            callback?.onAttached(message)
            val tag = message.content.javaClass.getAnnotation(MessageTag::class.java)?.value
            val fields = JSONObject().put("target_id", message.targetId).put("type", tag)
                .put("content", JSONObject(String(message.content.encode(), Charsets.UTF_8)))
            request("send", fields) { error, reply ->
                if (error == null) {
                    message.uId = reply!!.optLong("message_id").toString()
                    message.sentTime = reply.optLong("sent_time", message.sentTime)
                    message.sentStatus = Message.SentStatus.SENT
                    callback?.onSuccess(message)
                } else {
                    message.sentStatus = Message.SentStatus.FAILED
                    callback?.onError(message, error)
                }
                notifyStore()
            }
        }
    }

    fun addToBlacklist(userId: String, callback: OperationCallback?) =
        request("block", JSONObject().put("target_id", userId)) { error, _ ->
            if (error == null) callback?.onSuccess() else callback?.onError(error)
        }

    fun removeFromBlacklist(userId: String, callback: OperationCallback?) =
        request("unblock", JSONObject().put("target_id", userId)) { error, _ ->
            if (error == null) callback?.onSuccess() else callback?.onError(error)
        }

    /** Deletes from the local store only (the server's history still holds them for a new sign-in). */
    fun deleteMessages(messageIds: IntArray, callback: ResultCallback<Boolean>?) {
        conversations.values.forEach { conversation -> conversation.messages.removeAll { it.messageId in messageIds } }
        notifyStore()
        callback?.onSuccess(true)
    }

    fun getMessages(targetId: String): List<Message> = conversations[targetId]?.messages?.toList().orEmpty()

    fun getTotalUnreadCount() = conversations.values.sumOf { it.unreadMessageCount }

    /** The conversations that hold messages, the latest first. */
    fun getConversationList(): List<Conversation> =
        conversations.values.filter { it.messages.isNotEmpty() }.sortedByDescending { it.messages.last().sentTime }

    fun clearMessagesUnreadStatus(type: Conversation.ConversationType, targetId: String) {
        val conversation = conversations[targetId] ?: return
        if (conversation.unreadMessageCount == 0) return
        conversation.unreadMessageCount = 0
        notifyStore()
        request("read", JSONObject().put("target_id", targetId)) { _, _ -> }
    }

    /** Not SDK API, for tests: pulls now on the IM thread, after every call queued before it, and waits.
     *  What arrives is posted to the main looper (idle it next). */
    fun pullNow() {
        worker.submit { pull() }.get()
    }

    /** Store changes (new, sent, deleted messages, unread counts) for the chat screens. */
    internal fun addStoreListener(listener: () -> Unit) { storeListeners += listener }

    internal fun removeStoreListener(listener: () -> Unit) { storeListeners -= listener }

    internal fun notifyStore() = storeListeners.toList().forEach { it() }

    private fun pull() {
        val token = token ?: return
        val user = currentUserId
        val reply = call("pull", token, JSONObject().put("since", lastId))
        val items = reply?.takeIf { it.code == RongTransport.OK }?.optJSONArray("messages") ?: return
        val received = mutableListOf<Message>()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            lastId = maxOf(lastId, item.optLong("message_id"))
            received += message(item, user)?.first ?: continue
        }
        if (received.isEmpty()) return
        main.post {
            if (currentUserId != user) return@post
            received.forEach {
                it.messageId = nextLocalId++
                store(it, true)
            }
            received.forEachIndexed { i, message -> receiveListener?.onReceived(message, received.size - 1 - i) }
        }
    }

    /** A message the server sends, as [me] sees it, and whether it is unread. Types that are not registered
     *  cannot be shown, so they are dropped. */
    private fun message(item: JSONObject, me: String?): Pair<Message, Boolean>? {
        val content = decode(item.optString("type"), item.optJSONObject("content")) ?: return null
        val sender = item.optString("sender_id")
        val sent = sender == me
        return Message.obtain(if (sent) item.optString("target_id") else sender, Conversation.ConversationType.PRIVATE, content).apply {
            uId = item.optLong("message_id").toString()
            senderUserId = sender
            messageDirection = if (sent) Message.MessageDirection.SEND else Message.MessageDirection.RECEIVE
            sentStatus = if (sent) Message.SentStatus.SENT else Message.SentStatus.RECEIVED
            sentTime = item.optLong("sent_time")
        } to (!sent && item.optString("read") != "1")
    }

    /** Runs one server call on the IM thread; done gets (null, reply) on success, on the main thread. */
    private fun request(action: String, fields: JSONObject, done: (ErrorCode?, JSONObject?) -> Unit) {
        worker.execute {
            val token = token
            val reply = token?.let { call(action, it, fields) }
            val error = when {
                token == null -> ErrorCode.NOT_CONNECTED
                reply == null -> ErrorCode.RC_NET_UNAVAILABLE
                reply.code != RongTransport.OK -> ErrorCode.of(reply.code)
                else -> null
            }
            main.post { done(error, reply) }
        }
    }

    private fun call(action: String, token: String, fields: JSONObject) =
        try {
            RongTransport.post(action, token, fields)
        } catch (e: IOException) {
            null
        }

    private val JSONObject.code get() = optString("code")

    private fun store(message: Message, unread: Boolean) {
        val conversation = conversations.getOrPut(message.targetId) { Conversation(message.conversationType, message.targetId) }
        conversation.messages += message
        if (unread) conversation.unreadMessageCount++
        notifyStore()
    }

    private fun clearStore() {
        conversations.clear()
        notifyStore()
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    companion object {
        // message tag -> type, for decoding what the server delivers
        private val messageTypes = mutableMapOf<String, Class<out MessageContent>>()
        private val instance = RongIMClient()

        init {
            registerMessageType(TextMessage::class.java)
            registerMessageType(RichContentMessage::class.java)
            registerMessageType(LocationMessage::class.java)
        }

        @JvmStatic
        fun getInstance() = instance

        /** The type needs @MessageTag and a constructor taking its encoded bytes. */
        @JvmStatic
        fun registerMessageType(type: Class<out MessageContent>) {
            messageTypes[type.getAnnotation(MessageTag::class.java)!!.value] = type
        }

        @JvmStatic
        fun setOnReceiveMessageListener(listener: OnReceiveMessageListener?) {
            instance.receiveListener = listener
        }

        private fun decode(type: String, content: JSONObject?): MessageContent? = try {
            messageTypes[type]?.getConstructor(ByteArray::class.java)
                ?.newInstance(content.toString().toByteArray(Charsets.UTF_8))
        } catch (e: ReflectiveOperationException) {
            null
        }
    }
}
