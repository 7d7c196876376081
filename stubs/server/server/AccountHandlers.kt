// Part of the replacement backend (stubs/server): start-up, sign-in and account requests.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.random.Random

/**
 * Registers handlers on a ReplacementServer for start-up data, sign-in, sign-up and account
 * requests; each handler reads string fields of the call, works on the shared call.state, and
 * returns a JsonObject or throws an ApiError with a code and a message. E-mail sign-in lifts a
 * deactivation only when reactivate is "1". Verification codes are six-digit numbers kept in
 * state.codes under the lowercased e-mail and type, and queued in state.mailbox; reset_password
 * removes its code after use, while check_verify_code leaves it. With page, page "2" of size 10
 * gives items 11 to 20.
 */
object AccountHandlers {

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    fun register(server: ReplacementServer) = with(server) {
        handle("get_parameters") { it.state.parameters }
        handle("get_migrate") { call -> JsonObject().apply { addProperty("status", call.state.migrateStatus) } }
        handle("get_sugar_list") { it.state.sugars }
        handle("get_vip_price_list") { it.state.vipPrices }
        handle("get_super_like_price_list") { it.state.superLikePrices }

        handle("email_login") { call ->
            val user = call.state.byEmail(call.string("email")) ?: throw ApiError("50005", "No account with this e-mail")
            if (user.password != call.string("password")) throw ApiError("50002", "Wrong e-mail or password")
            if (user.deactivated) {
                if (call.string("reactivate") != "1") throw ApiError("50049", "This account is deactivated")
                user.deactivated = false
            }
            user.asUser()
        }
        handle("login") { it.user().asUser() }
        // A new account from the sign-up form; sent by a signed-in user, it fills in that account's profile.
        handle("register") { call ->
            val user = call.state.byToken(call.string("token")) ?: run {
                if (call.state.byEmail(call.string("email")) != null) throw ApiError("50062", "This e-mail is already registered")
                call.state.addUser(call.string("email"), call.string("password"), call.string("type"))
            }
            for (name in listOf("type", "sex", "sex_orientation", "realname", "greeting_words", "birthday", "country", "state", "city")) {
                user.set(name, call.string(name))
            }
            call.string("birthday").takeIf { it.isNotEmpty() }?.let {
                user.set("birthday_timestamp", LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toEpochSecond().toString())
            }
            call.files.firstOrNull()?.let { user.set("avatar", fileUrl(call.state.keepFile(it))) }
            user.asUser()
        }

        handle("im_get_user_detail") { call -> target(call).asProfile() }
        handle("get_state_info") { call ->
            val user = call.user()
            user.state.deepCopy().apply {
                addProperty("super_like_count", user.state.get("super_like_count")?.asString ?: "0")
                addProperty("profile_degree_of_completion", ProfileHandlers.completion(user).toString())
            }
        }
        handle("get_show_ads") { call ->
            JsonObject().apply { addProperty("is_show_ads", if (call.user().field("is_vip") == "1") "0" else "1") }
        }
        handle("get_device_state") { call ->
            JsonObject().apply { addProperty("message_forbidden_minutes", (call.state.deviceBans[call.string("udid")] ?: 0).toString()) }
        }
        handle("get_im_token") { call -> JsonObject().apply { addProperty("im_token", call.user().imToken) } }
        handle("im_get_user") { call ->
            val user = target(call)
            JsonObject().apply {
                addProperty("user_id", user.id)
                addProperty("realname", user.field("realname"))
                addProperty("avatar", user.field("avatar"))
                addProperty("is_super_like_me", if ((user.id to call.user().id) in call.state.superLikes) "1" else "0")
            }
        }
        handle("get_unread_count") { call ->
            val me = call.user().id
            JsonObject().apply {
                addProperty("follow_count", call.state.follows.count { it.second == me && it !in call.state.seenFollowers }.toString())
                addProperty("sugar_count", call.state.sentSugars.count { it.to == me && !it.read }.toString())
            }
        }
        handle("get_coin_number") { call -> JsonObject().apply { addProperty("coins_count", call.user().coins.toString()) } }

        handle("send_verify_code") { call ->
            val email = call.string("email")
            val type = call.string("type")
            // Resetting a password needs an account; verifying one's e-mail needs the signed-in user.
            if (type == "1") call.state.byEmail(email) ?: throw ApiError("50005", "No account with this e-mail")
            else call.user()
            val code = (100000 + Random.nextInt(900000)).toString()
            call.state.codes[email.lowercase() to type] = code
            call.state.mailbox.add(email to "Your code: $code")
            success()
        }
        handle("check_verify_code") { call ->
            checkCode(call, call.string("email"), call.string("type"), call.string("code"))
            if (call.string("type") == "0") call.user().emailVerified = true
            success()
        }
        handle("reset_password") { call ->
            val email = call.string("email")
            checkCode(call, email, "1", call.string("code"))
            call.state.byEmail(email)!!.password = call.string("new_password")
            call.state.codes.remove(email.lowercase() to "1")
            success()
        }
        handle("change_password") { call ->
            val user = call.user()
            if (user.password != call.string("current_password")) throw ApiError("50002", "Wrong password")
            user.password = call.string("new_password")
            success()
        }
        handle("verify_password") { call ->
            if (call.user().password != call.string("password")) throw ApiError("50002", "Wrong password")
            success()
        }
    }

    private fun checkCode(call: Call, email: String, type: String, code: String) {
        val expected = call.state.codes[email.lowercase() to type] ?: throw ApiError("50023", "The code has expired")
        if (expected != code) throw ApiError("50021", "Wrong code")
    }

    /** The user a request is about (to_user_id); "-1" when there is none. */
    fun target(call: Call): UserRecord = call.state.users[call.string("to_user_id")] ?: throw ApiError("50005", "No such user")

    /** A page of [items]: page "1" is the first ten. */
    fun page(call: Call, items: List<JsonObject>, size: Int = 10): JsonArray {
        val page = call.string("page").toIntOrNull() ?: 1
        return JsonArray().apply { items.drop((page - 1) * size).take(size).forEach { add(it) } }
    }
}
