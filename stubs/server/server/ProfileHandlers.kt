// Part of the replacement backend (stubs/server): one's own profile (fields, photos, voice, self
// questions) and what a viewer does on another user's profile (follow, like, secret photos,
// report, block).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

object ProfileHandlers {

    /** The fields of the app's UpdateInfo kept on the profile; looking_for and ideal_date are detail. */
    private val profileFields = listOf("realname", "birthday", "net_assets", "education", "occupation", "country", "state",
        "city", "relationship", "height", "body_type", "eye_color", "hair_color", "ethnicity", "live_status", "children_count",
        "smoking", "drinking", "greeting_words", "signature", "language")

    /**
     * The percent of the editor's fields that [user] has filled: the place counts by its country,
     * a daddy's income or a baby's education as the one row the editor shows.
     */
    fun completion(user: UserRecord): Int {
        val fields = profileFields - listOf("state", "city", if (user.field("type") == "d") "education" else "net_assets")
        val filled = fields.count { user.field(it).isNotEmpty() } +
            listOf("looking_for", "ideal_date").count { user.detail.get(it)?.asString.orEmpty().isNotEmpty() }
        return filled * 100 / (fields.size + 2)
    }

    /** The URLs of the user's normal album, the avatar first. */
    fun photos(user: UserRecord) = normal(images(user)).map { it.asJsonObject.get("image_url").asString }

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    private fun array(user: UserRecord, name: String): JsonArray =
        user.detail.get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { user.detail.add(name, it) }

    /** The user's photos; an account made with an avatar alone has that photo as its first one. */
    fun images(user: UserRecord): JsonArray {
        val images = array(user, "image_urls")
        if (images.size() == 0 && user.field("avatar").isNotEmpty()) images.add(image(user.field("avatar"), "0"))
        return images
    }

    private fun image(url: String, type: String) = JsonObject().apply {
        addProperty("image_id", UUID.randomUUID().toString())
        addProperty("image_url", url)
        addProperty("image_type", type)
    }

    private fun JsonElement.id() = asJsonObject.get("image_id").asString

    private fun normal(images: JsonArray) = images.filter { it.asJsonObject.get("image_type").asString == "0" }

    /** The avatar is the first photo of the normal album. */
    private fun setAvatar(user: UserRecord, images: JsonArray) {
        normal(images).firstOrNull()?.let { user.set("avatar", it.asJsonObject.get("image_url").asString) }
    }

    /** Puts [image] first among the photos, where the avatar is. */
    private fun moveFirst(images: JsonArray, image: JsonElement) {
        images.remove(image)
        val rest = images.toList()
        while (images.size() > 0) images.remove(0)
        images.add(image)
        rest.forEach(images::add)
    }

    private fun ReplacementServer.keep(call: Call, type: String): List<JsonObject> =
        call.files.map { image(fileUrl(call.state.keepFile(it)), type) }

    private fun pair(call: Call) = call.user().id to AccountHandlers.target(call).id

    private fun toggle(set: MutableSet<Pair<String, String>>, pair: Pair<String, String>, on: Boolean) =
        (if (on) set.add(pair) else set.remove(pair)).let { if (on) "1" else "0" }

    fun register(server: ReplacementServer) = with(server) {
        handle("update_info") { call ->
            val user = call.user()
            profileFields.forEach { user.set(it, call.string(it)) }
            call.string("birthday").takeIf { it.isNotEmpty() }?.let {
                user.set("birthday_timestamp", LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toEpochSecond().toString())
            }
            listOf("looking_for", "ideal_date").forEach { user.detail.addProperty(it, call.string(it)) }
            call.body.get("contact_info")?.let { user.detail.add("contact_info", it.deepCopy()) }
            success()
        }

        handle("change_avatar") { call ->
            val user = call.user()
            val images = images(user)
            val added = keep(call, "0").take(1)
            if (added.isEmpty()) throw ApiError("0", "No photo")
            normal(images).firstOrNull()?.let(images::remove)
            moveFirst(images, added[0])
            setAvatar(user, images)
            added
        }
        handle("update_avatar") { call ->
            val user = call.user()
            val images = images(user)
            val normal = normal(images)
            val chosen = normal.firstOrNull { it.id() == call.string("image_id") } ?: throw ApiError("0", "No such photo")
            // The chosen photo and the avatar trade places.
            val at = images.indexOf(chosen)
            val first = images.indexOf(normal[0])
            images.set(at, normal[0])
            images.set(first, chosen)
            setAvatar(user, images)
            success()
        }
        handle("delete_avatar") { call ->
            val user = call.user()
            val images = images(user)
            val next = images.firstOrNull { it.id() == call.string("avatar_image_id") } ?: throw ApiError("0", "No such photo")
            images.firstOrNull { it.id() == call.string("image_id") }?.let(images::remove) ?: throw ApiError("0", "No such photo")
            moveFirst(images, next)
            setAvatar(user, images)
            success()
        }
        handle("upload_album") { call ->
            val user = call.user()
            val images = images(user)
            val type = call.string("image_type").ifEmpty { "0" }
            if (images.count { it.asJsonObject.get("image_type").asString == type } + call.files.size > 6) throw ApiError("0", "At most 6 photos")
            keep(call, type).onEach(images::add).also { setAvatar(user, images) }
        }
        handle("delete_image") { call ->
            val user = call.user()
            val images = images(user)
            images.firstOrNull { it.id() == call.string("image_id") }?.let(images::remove) ?: throw ApiError("0", "No such photo")
            setAvatar(user, images)
            success()
        }

        handle("add_self_question") { call ->
            val questions = array(call.user(), "self_questions")
            call.body.getAsJsonArray("self_questions")?.forEach { added ->
                val id = added.asJsonObject.get("question_id").asString
                questions.firstOrNull { it.asJsonObject.get("question_id").asString == id }?.let(questions::remove)
                if (questions.size() >= 3) throw ApiError("0", "At most 3 questions")
                questions.add(added.deepCopy())
            }
            success()
        }
        handle("delete_self_question") { call ->
            val questions = array(call.user(), "self_questions")
            val ids = call.body.getAsJsonArray("question_ids")?.map { it.asString }.orEmpty()
            questions.filter { it.asJsonObject.get("question_id").asString in ids }.forEach { questions.remove(it) }
            success()
        }

        handle("delete_voice") { call ->
            val user = call.user()
            listOf("voice_id", "voice_url", "voice_length").forEach { user.detail.addProperty(it, "") }
            success()
        }
        handle("show_register_date") { call ->
            val user = call.user()
            if (user.field("is_vip") != "1") throw ApiError("0", "Premium members only")
            val joined = call.state.joinDates.getOrPut(user.id) { (System.currentTimeMillis() / 1000).toString() }
            user.detail.addProperty("regist_date", if (call.string("is_show") == "1") joined else "")
            success()
        }

        // Secret photos: 50 sugars paid in coins ("1"), or one of the state's free views ("0").
        handle("view_secret") { call ->
            val me = call.user()
            val pair = pair(call)
            if (call.string("send_sugar") == "1") {
                if (me.coins < 50) throw ApiError("0", "Not enough coins")
                call.state.spend(me, 50)
            } else {
                val views = me.state.get("secret_remaining_views")?.asString?.toIntOrNull() ?: 0
                if (views <= 0) throw ApiError("0", "No free views left")
                me.state.addProperty("secret_remaining_views", (views - 1).toString())
            }
            call.state.secretViews.add(pair)
            success()
        }

        handle("follow_user") { call ->
            JsonObject().apply { addProperty("is_follow", toggle(call.state.follows, pair(call), call.string("type") == "1")) }
        }
        handle("like_user") { call ->
            // A pass ("2") keeps the user out of the next tap-it cards.
            if (call.string("type") == "1") call.state.passes.remove(pair(call)) else call.state.passes.add(pair(call))
            JsonObject().apply { addProperty("is_like", toggle(call.state.likes, pair(call), call.string("type") == "1")) }
        }
        handle("add_to_blacklist") { call ->
            val (me, them) = pair(call)
            call.user().blocked.add(them)
            call.state.follows.remove(me to them)
            success()
        }
    }
}
