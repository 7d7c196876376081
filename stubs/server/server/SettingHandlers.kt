// Part of the replacement backend (stubs/server): settings, account, e-mail, block list, and the
// beauty and income verifications with their review.
package server

import com.google.gson.JsonObject
import kotlin.random.Random

object SettingHandlers {

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    /** The code type of a move to another e-mail (beside "0" verify and "1" reset). */
    private const val CHANGE_EMAIL = "change"

    /** The switches of each settings page, with their defaults (all on). */
    private val switches = mapOf(
        "notification" to listOf("new_message", "new_like", "new_visitor"),
        "email_subscription" to listOf("newsletter", "new_matches")
    )

    private fun settings(call: Call, page: String) = JsonObject().apply {
        val user = call.user()
        switches.getValue(page).forEach { addProperty(it, call.state.settings[Triple(user.id, page, it)] ?: "1") }
    }

    private fun saveSettings(call: Call, page: String): JsonObject {
        val user = call.user()
        switches.getValue(page).forEach { call.state.settings[Triple(user.id, page, it)] = if (call.string(it) == "1") "1" else "0" }
        return success()
    }

    private fun checkPassword(call: Call, user: UserRecord) {
        if (user.password != call.string("original_password")) throw ApiError("50002", "Wrong password")
    }

    /** The app's own account, which sends its notices (the app's appId). */
    const val SYSTEM_ID = "330651"

    /**
     * The reviewer's answer (no app sends it): a pending photo becomes the verification, or is
     * refused ("3", which the app shows as failed). The user hears of it by a chat notice from
     * the app's account, whose extra the app acts on.
     */
    fun review(state: State, user: UserRecord, approved: Boolean) {
        val kind = when {
            user.field("change_beauty_verify_state") == "1" -> "change_beauty_verify"
            user.field("verify_type") == "daddy_income" -> "income_verify"
            else -> "beauty_verify"
        }
        if (approved) {
            user.set("beauty_verify_image_url", user.field("pending_verify_image_url"))
            user.set("verify_time", (System.currentTimeMillis() / 1000).toString())
        }
        if (kind == "change_beauty_verify") user.set("change_beauty_verify_state", if (approved) "0" else "3")
        else user.set("is_verify", if (approved) "2" else "3")
        val extra = kind + if (approved) "_through" else "_failed"
        val what = mapOf("change_beauty_verify" to "new verification photo", "income_verify" to "income verification").getOrDefault(kind, "beauty verification")
        val notice = JsonObject().apply {
            addProperty("content", "Your $what " + if (approved) "has been approved." else "was not approved.")
            addProperty("extra", extra)
        }
        state.messages.add(ChatMessage(state.nextMessageId++, SYSTEM_ID, user.id, "RC:TxtMsg", notice, System.currentTimeMillis()))
    }

    fun register(server: ReplacementServer) = with(server) {
        handle("change_email_send_code") { call ->
            val user = call.user()
            checkPassword(call, user)
            val email = call.string("new_email")
            if (call.state.byEmail(email) != null) throw ApiError("50062", "This e-mail is already registered")
            val code = (100000 + Random.nextInt(900000)).toString()
            call.state.codes[email.lowercase() to CHANGE_EMAIL] = code
            call.state.mailbox.add(email to "Your code: $code")
            success()
        }
        handle("confirm_change_email") { call ->
            val user = call.user()
            checkPassword(call, user)
            val email = call.string("new_email")
            val expected = call.state.codes[email.lowercase() to CHANGE_EMAIL] ?: throw ApiError("50023", "The code has expired")
            if (expected != call.string("code")) throw ApiError("50021", "Wrong code")
            if (call.state.byEmail(email) != null) throw ApiError("50062", "This e-mail is already registered")
            call.state.codes.remove(email.lowercase() to CHANGE_EMAIL)
            user.email = email
            user.emailVerified = true
            success()
        }
        // Sign-in then asks to reactivate (email_login, 50049).
        handle("deactivate") { call ->
            val user = call.user()
            if (call.string("reason").isEmpty()) throw ApiError("50044", "A reason is needed")
            user.deactivated = true
            success()
        }

        handle("get_notification_settings") { call -> settings(call, "notification") }
        handle("update_notification_settings") { call -> saveSettings(call, "notification") }
        handle("get_email_subscription") { call -> settings(call, "email_subscription") }
        handle("update_email_subscription") { call -> saveSettings(call, "email_subscription") }

        // The users blocked from a profile or a chat (UserRecord.blocked, which the IM endpoint fills too).
        handle("get_blacklist") { call ->
            val user = call.user()
            AccountHandlers.page(call, user.blocked.mapNotNull { call.state.users[it] }.map(SocialHandlers::listUser))
        }
        handle("remove_from_blacklist") { call ->
            call.user().blocked.remove(call.string("to_user_id"))
            success()
        }

        // A photo for review: the first verification, or a verified user's new beauty photo.
        val upload: Handler = { call ->
            val user = call.user()
            if (call.files.isEmpty()) throw ApiError("0", "No photo")
            val urls = call.files.map { fileUrl(call.state.keepFile(it)) }
            user.set("pending_verify_image_url", urls.first())
            if (call.string("api_name") == "change_beauty_verify") {
                if (user.field("is_verify") != "2") throw ApiError("0", "Not verified yet")
                user.set("change_beauty_verify_state", "1")
            } else {
                user.set("verify_type", call.string("verify_type"))
                user.set("is_verify", "1")
            }
            success()
        }
        handle("upload_verify_image", upload)
        handle("change_beauty_verify", upload)
        handle("get_beauty_verify_info") { call ->
            val user = call.user()
            JsonObject().apply {
                addProperty("beauty_verify_image_url", user.field("beauty_verify_image_url"))
                for (name in listOf("beauty_verify_is_disabled", "change_beauty_verify_state", "is_verify", "verify_time")) {
                    addProperty(name, user.field(name).ifEmpty { "0" })
                }
            }
        }
        handle("abandon_beauty_change_verify") { call ->
            call.user().set("change_beauty_verify_state", "0")
            success()
        }
        handle("disable_beauty_verify") { call -> hideBadge(call.user(), "1") }
        handle("restore_beauty_verify") { call -> hideBadge(call.user(), "0") }

        handle("get_income_verify_info") { call ->
            val user = call.user()
            JsonObject().apply {
                addProperty("is_verify", user.field("is_verify"))
                addProperty("net_assets", user.field("net_assets"))
                addProperty("verify_time", user.field("verify_time").ifEmpty { "0" })
            }
        }
        // After a refusal the user starts over.
        handle("abandon_income_verify") { call ->
            val user = call.user()
            if (user.field("is_verify") == "3") user.set("is_verify", "0")
            success()
        }
    }

    /** Hides ("1") or shows ("0") a verified user's badge; a VIP's choice. */
    private fun hideBadge(user: UserRecord, disabled: String): JsonObject {
        if (user.field("is_verify") != "2") throw ApiError("0", "Not verified")
        if (user.field("is_vip") != "1") throw ApiError("0", "Premium only")
        user.set("beauty_verify_is_disabled", disabled)
        user.state.addProperty("beauty_verify_is_disabled", disabled)
        return success()
    }
}
