// Part of the replacement backend (stubs/server): the chat server the IM client stand-in
// (stubs/rong, RongTransport) talks to at /im: connect (with the history), send, pull, read, block, unblock.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object ImEndpoint {

    const val PATH = "/im"

    fun register(server: ReplacementServer) {
        server.context(PATH) { body ->
            val request = JsonParser.parseString(body).asJsonObject
            val reply = synchronized(server.state) { answer(server.state, request) }
            server.gson.toJson(reply)
        }
    }

    private fun code(value: String) = JsonObject().apply { addProperty("code", value) }

    private fun json(messages: List<ChatMessage>) = JsonArray().apply {
        messages.forEach {
            add(JsonObject().apply {
                addProperty("message_id", it.id)
                addProperty("sender_id", it.senderId)
                addProperty("target_id", it.targetId)
                addProperty("type", it.type)
                add("content", it.content)
                addProperty("sent_time", it.sentTime)
                addProperty("read", if (it.read) "1" else "0")
            })
        }
    }

    fun answer(state: State, request: JsonObject): JsonObject {
        val action = request.get("action")?.asString
        val user = state.byImToken(request.get("token")?.asString ?: "")
            ?: return code(if (action == "connect") "31004" else "401")
        return when (action) {
            "connect" -> code("200").apply {
                val last = state.pulled[user.id] ?: 0
                addProperty("user_id", user.id)
                addProperty("last_id", last)
                // A new client starts from what the user sent and what they have pulled already.
                add("messages", json(state.messages.filter { it.senderId == user.id || (it.targetId == user.id && it.id <= last) }))
            }
            "send" -> {
                val target = state.users[request.get("target_id")?.asString ?: ""] ?: return code("404")
                if (user.id in target.blocked) return code("405")
                if ((user.state.get("message_forbidden_minutes")?.asString?.toIntOrNull() ?: 0) > 0) return code("403")
                val message = ChatMessage(state.nextMessageId++, user.id, target.id, request.get("type").asString,
                    request.get("content").asJsonObject, System.currentTimeMillis())
                state.messages.add(message)
                code("200").apply {
                    addProperty("message_id", message.id)
                    addProperty("sent_time", message.sentTime)
                }
            }
            "pull" -> {
                val since = request.get("since")?.asLong ?: 0
                val messages = state.messages.filter { it.targetId == user.id && it.id > since }
                state.pulled[user.id] = maxOf(state.pulled[user.id] ?: 0, since, messages.maxOfOrNull { it.id } ?: 0)
                code("200").apply { add("messages", json(messages)) }
            }
            "read" -> code("200").also {
                val from = request.get("target_id")?.asString
                state.messages.filter { it.senderId == from && it.targetId == user.id && it.id <= (state.pulled[user.id] ?: 0) }.forEach { it.read = true }
            }
            "block" -> code("200").also { user.blocked.add(request.get("target_id").asString) }
            "unblock" -> code("200").also { user.blocked.remove(request.get("target_id").asString) }
            else -> code("400")
        }
    }
}
