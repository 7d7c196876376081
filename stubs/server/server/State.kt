// Part of the replacement backend (stubs/server): everything the server knows, in memory.
package server

import com.google.gson.JsonObject
import java.util.UUID

/** A user account: its sign-in data and the fields the app's User reply carries. */
class UserRecord(val id: String, var email: String, var password: String) {
    var token: String = UUID.randomUUID().toString()
    val fields = JsonObject()

    fun field(name: String): String = fields.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    fun set(name: String, value: String) = fields.addProperty(name, value)
}

class State {
    private var nextId = 10000
    val users = linkedMapOf<String, UserRecord>()

    fun newUserId(): String = (nextId++).toString()

    fun byToken(token: String): UserRecord? = users.values.firstOrNull { it.token == token && token.isNotEmpty() }

    fun byEmail(email: String): UserRecord? = users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
}
