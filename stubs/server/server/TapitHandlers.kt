// Part of the replacement backend (stubs/server): the tap-it deck (like_user, in ProfileHandlers, keeps the passes), super likes,
// and the popularity rows.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object TapitHandlers {

    /** A card as the app's TapitUser reads it, seen by [me]. */
    private fun card(state: State, me: UserRecord, user: UserRecord) = JsonObject().apply {
        addProperty("user_id", user.id)
        for (name in listOf("realname", "avatar", "sex", "birthday_timestamp", "city", "greeting_words", "is_vip", "is_verify", "verify_type")) {
            addProperty(name, user.field(name))
        }
        add("images", JsonArray().apply { ProfileHandlers.photos(user).forEach(::add) })
        addProperty("is_like_me", if ((user.id to me.id) in state.likes) "1" else "0")
        addProperty("is_super_like_me", if ((user.id to me.id) in state.superLikes) "1" else "0")
    }

    private fun age(user: UserRecord): Int? = user.field("birthday_timestamp").toLongOrNull()?.let {
        val birth = LocalDate.ofEpochDay(Math.floorDiv(it, 86400L))
        val today = LocalDate.now(ZoneOffset.UTC)
        today.year - birth.year - if (today.dayOfYear < birth.dayOfYear) 1 else 0
    }

    /** Kilometres between two users, when both have a place. */
    private fun distance(a: UserRecord, b: UserRecord): Double? {
        val (lat1, lon1, lat2, lon2) = listOf(a.field("latitude"), a.field("longitude"), b.field("latitude"), b.field("longitude"))
            .map { it.toDoubleOrNull() ?: return null }.map { Math.toRadians(it) }
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }

    private fun superLikes(user: UserRecord) = user.state.get("super_like_count")?.asString?.toIntOrNull() ?: 0

    fun register(server: ReplacementServer) = with(server) {
        // The next cards: users of the other type, not yet liked or passed, within the filter.
        handle("get_tap_it") { call ->
            val me = call.user()
            val minAge = call.string("min_age").toIntOrNull() ?: 0
            val maxAge = call.string("max_age").toIntOrNull() ?: Int.MAX_VALUE
            // Past 1000 km there is no limit.
            val km = call.string("distance").toIntOrNull()?.takeIf { it <= 1000 }
            val count = call.state.parameters.get("tapit_cout_per_time").asString.toInt()
            call.state.users.values.asSequence()
                .filter { it.id != me.id && !it.deactivated && it.field("type") != me.field("type") }
                .filter { (me.id to it.id) !in call.state.likes && (me.id to it.id) !in call.state.passes }
                .filter { it.id !in me.blocked && me.id !in it.blocked }
                .filter { user -> age(user)?.let { it in minAge..maxAge } ?: true }
                .filter { user -> km == null || (distance(me, user)?.let { it <= km } ?: true) }
                .take(count)
                .map { card(call.state, me, it) }
                .toList()
        }
        handle("super_like_someone") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            val left = superLikes(me)
            if (left <= 0) throw ApiError("0", "No super likes left")
            if (call.string("content").isEmpty()) throw ApiError("0", "The message is empty")
            me.state.addProperty("super_like_count", (left - 1).toString())
            call.state.superLikes.add(me.id to them.id)
            call.state.likes.add(me.id to them.id)
            JsonObject().apply { addProperty("super_like_count", (left - 1).toString()) }
        }
        // Super likes bought with coins.
        handle("buy_super_like") { call ->
            val me = call.user()
            val price = call.state.superLikePrices.map { it.asJsonObject }.firstOrNull { it.get("price_id").asString == call.string("price_id") }
                ?: throw ApiError("0", "No such price")
            val coins = price.get("coin_count").asString.toInt()
            if (me.coins < coins) throw ApiError("0", "Not enough coins")
            call.state.spend(me, coins)
            me.state.addProperty("super_like_count", (superLikes(me) + price.get("super_like_count").asString.toInt()).toString())
            JsonObject().apply {
                addProperty("super_like_count", superLikes(me).toString())
                addProperty("coins_count", me.coins.toString())
            }
        }
        handle("get_super_like_message_templates") { it.state.superLikeTemplates }
        // What raises the popularity score, and what of it the user has done: one page, all the rows.
        handle("get_popularity") { call ->
            val me = call.user()
            fun done(flag: Boolean) = if (flag) "1" else "0"
            val featured = (me.state.get("feature_expiry_date")?.asString?.toLongOrNull() ?: 0) > System.currentTimeMillis() / 1000
            if (call.string("page") !in listOf("", "1")) return@handle JsonArray()
            listOf(
                Triple("1", "20", me.field("is_vip") == "1"),
                Triple("2", "20", me.field("is_verify") == "2"),
                Triple("3", "20", ProfileHandlers.completion(me) == 100),
                Triple("4", "15", call.state.moments.any { it.userId == me.id }),
                Triple("5", "15", featured),
                Triple("6", "10", call.state.stories.any { it.userId == me.id })
            ).map { (type, score, complete) ->
                JsonObject().apply {
                    addProperty("type", type)
                    addProperty("score", "+$score")
                    addProperty("is_complete", done(complete))
                }
            }
        }
    }
}
