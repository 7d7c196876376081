// Part of the replacement backend (stubs/server): the find tab's lists (hot, nearby, online,
// recommended, companions, push groups), rankings, the filter's places and ads.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object FindHandlers {

    /** A user as the find lists' rows (RecommendUser, PushUser, UserInfo) read one. */
    private fun row(call: Call, me: UserRecord, user: UserRecord) = JsonObject().apply {
        addProperty("user_id", user.id)
        for (name in listOf("type", "sex", "realname", "avatar", "birthday", "birthday_timestamp", "city", "state", "country",
            "occupation", "greeting_words", "contact_info_type", "is_vip", "is_verify", "verify_type", "last_login_time")) {
            addProperty(name, user.field(name))
        }
        addProperty("images_count", photos(user).toString())
        addProperty("video_count", count(user, "videos"))
        addProperty("audio_count", if (user.detail.get("voice_url")?.asString.isNullOrEmpty()) "0" else "1")
        addProperty("is_follow", if ((me.id to user.id) in call.state.follows) "1" else "0")
        val both = (me.id to user.id) in call.state.likes && (user.id to me.id) in call.state.likes
        addProperty("is_like_each_other", if (both) "1" else "0")
        distance(me, user)?.let { addProperty("nearby", "%.1f km".format(java.util.Locale.US, it)) }
    }

    private fun count(user: UserRecord, name: String) = (user.detail.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0).toString()

    /** Km between two users who both have a place on the map, else null. */
    private fun distance(a: UserRecord, b: UserRecord): Double? {
        val (lat1, lon1) = position(a) ?: return null
        val (lat2, lon2) = position(b) ?: return null
        val h = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }

    private fun position(user: UserRecord): Pair<Double, Double>? {
        val lat = user.field("latitude").toDoubleOrNull() ?: return null
        val lon = user.field("longitude").toDoubleOrNull() ?: return null
        return lat to lon
    }

    private fun age(user: UserRecord): Int? {
        val seconds = user.field("birthday_timestamp").toLongOrNull() ?: return null
        val born = java.time.Instant.ofEpochSecond(seconds).atZone(ZoneOffset.UTC).toLocalDate()
        return ChronoUnit.YEARS.between(born, LocalDate.now(ZoneOffset.UTC)).toInt()
    }

    /** The others a user may be shown: of the other type (daddies see babies), not blocked either way. */
    private fun others(call: Call, me: UserRecord) = call.state.users.values.filter {
        it.id != me.id && !it.deactivated && it.field("type") != me.field("type") &&
            it.id !in me.blocked && me.id !in it.blocked
    }

    /**
     * The saved find filter the app sends (SudyFilterModel): last seen within a span (online tag
     * "0" 3 hours, "1" a day, "3" a week, "4" 15 days, "5" 30 days), place, age range, distance
     * (above 1000 km none) and contact info.
     */
    private fun filtered(call: Call, me: UserRecord, users: List<UserRecord>): List<UserRecord> {
        val filter = call.body.get("filter")?.takeIf { it.isJsonObject }?.asJsonObject ?: return users
        fun text(name: String) = filter.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
        val hours = mapOf("0" to 3L, "1" to 24L, "3" to 24L * 7, "4" to 24L * 15, "5" to 24L * 30)[text("online")]
        val now = System.currentTimeMillis() / 1000
        val minAge = text("minAge").toIntOrNull() ?: 0
        val maxAge = text("maxAge").toIntOrNull() ?: Int.MAX_VALUE
        val km = text("distance").toIntOrNull()?.takeIf { it <= 1000 }
        return users.filter { user ->
            val age = age(user)
            (hours == null || (user.field("last_login_time").toLongOrNull() ?: 0) >= now - hours * 3600) &&
                listOf("country", "state", "city").all { text(it).isEmpty() || user.field(it).equals(text(it), ignoreCase = true) } &&
                (age == null || age in minAge..maxAge) &&
                (km == null || (distance(me, user) ?: 0.0) <= km) &&
                (text("contact") != "1" || user.field("contact_info_type").isNotEmpty())
        }
    }

    private fun likes(call: Call, user: UserRecord) = call.state.likes.count { it.second == user.id }

    private fun photos(user: UserRecord) = ProfileHandlers.photos(user).size

    /** The users of a recommended group (the app's type codes) in their order. */
    private fun group(call: Call, me: UserRecord, type: String): List<UserRecord> {
        val users = others(call, me)
        return when (type) {
            "nearby" -> filtered(call, me, users).sortedWith(compareBy<UserRecord> { distance(me, it) ?: Double.MAX_VALUE }
                .thenBy { placeRank(me, it) })
            "online" -> users.sortedByDescending { it.field("last_login_time").toLongOrNull() ?: 0 }
            "1" -> users.filter { it.field("contact_info_type").isNotEmpty() }
            "2", "7" -> users.filter { photos(it) > 0 }.sortedByDescending { photos(it) }
            "3", "5" -> users.sortedByDescending { it.id.toInt() }
            "4", "6" -> users.filter { likes(call, it) > 0 }.sortedByDescending { likes(call, it) }
            // All of them, the newest first.
            else -> users.sortedByDescending { it.id.toInt() }
        }
    }

    /** Without a place on the map, the same city comes first, then the same state, then the country. */
    private fun placeRank(me: UserRecord, user: UserRecord) =
        listOf("city", "state", "country").indexOfFirst { me.field(it).isNotEmpty() && me.field(it) == user.field(it) }
            .let { if (it < 0) 3 else it }

    /** A ranked user (RankingUser) with the counts of both rankings. */
    private fun ranked(call: Call, user: UserRecord, ranking: String) = JsonObject().apply {
        addProperty("user_id", user.id)
        addProperty("user_name", user.field("realname"))
        for (name in listOf("avatar", "is_vip", "is_verify", "verify_type")) addProperty(name, user.field(name))
        addProperty("received_sugars_count", (call.state.sugarsReceived[user.id] ?: 0).toString())
        addProperty("cost_coins_count", (call.state.coinsSpent[user.id] ?: 0).toString())
        addProperty("ranking", ranking)
    }

    /** Users with a count above 0, highest first. */
    private fun ranking(call: Call, counts: Map<String, Int>) =
        counts.filterValues { it > 0 }.entries.sortedByDescending { it.value }.mapNotNull { call.state.users[it.key] }

    fun register(server: ReplacementServer) = with(server) {
        handle("get_hot_user_list") { call ->
            val me = call.user()
            // The most liked first, then the newest.
            val users = filtered(call, me, others(call, me)).sortedWith(compareByDescending<UserRecord> { likes(call, it) }.thenByDescending { it.id.toInt() })
            AccountHandlers.page(call, users.map { row(call, me, it) })
        }
        handle("get_find_list") { call ->
            val me = call.user()
            AccountHandlers.page(call, group(call, me, call.string("type")).map { row(call, me, it) })
        }
        // One push card: two users of the group (1 contact, 2 photos, 3 newest, 4 well liked).
        handle("get_user_push") { call ->
            val me = call.user()
            val users = group(call, me, call.string("type")).take(2)
            JsonArray().apply { if (call.string("page") in listOf("", "1")) users.forEach { add(row(call, me, it)) } }
        }
        handle("get_companion_list") { call ->
            val me = call.user()
            val companions = others(call, me).filter { it.field("companion_status") == "2" }
            AccountHandlers.page(call, companions.map { user ->
                JsonObject().apply {
                    for (name in listOf("user_id", "avatar", "realname", "birthday_timestamp")) addProperty(name, if (name == "user_id") user.id else user.field(name))
                    add("voice", JsonObject().apply {
                        addProperty("voice_url", user.detail.get("companion_voice")?.asString ?: "")
                        addProperty("voice_length", user.detail.get("companion_voice_length")?.asString ?: "")
                    })
                    // An approved companion is listed as available.
                    addProperty("status", "0")
                }
            })
        }
        handle("get_ranking_list") { call ->
            call.user()
            val counts = if (call.string("type") == "2") call.state.coinsSpent else call.state.sugarsReceived
            AccountHandlers.page(call, ranking(call, counts).mapIndexed { index, user -> ranked(call, user, (index + 1).toString()) }, 50)
        }
        // This week's stars: the user who received the most sugars and the one who spent the most coins.
        handle("get_weekly_list") { call ->
            call.user()
            val hottest = ranking(call, call.state.sugarsReceived).firstOrNull()
            val richest = ranking(call, call.state.coinsSpent).firstOrNull()
            val monday = LocalDate.now(ZoneOffset.UTC).with(java.time.DayOfWeek.MONDAY)
            JsonArray().apply {
                if (call.string("page") in listOf("", "1") && hottest != null && richest != null) add(JsonObject().apply {
                    addProperty("start_time", monday.atStartOfDay(ZoneOffset.UTC).toEpochSecond().toString())
                    addProperty("end_time", monday.plusDays(6).atStartOfDay(ZoneOffset.UTC).toEpochSecond().toString())
                    add("hottest_user", ranked(call, hottest, ""))
                    add("richest_user", ranked(call, richest, ""))
                })
            }
        }
        handle("get_hot_city_info") { call ->
            call.user()
            val cities = call.state.users.values.map { it.field("city") }.filter { it.isNotEmpty() }
                .groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.take(10)
            JsonArray().apply { cities.forEach { add(JsonObject().apply { addProperty("city_name", it.key) }) } }
        }
        handle("get_filter_location") { call ->
            val me = call.user()
            fun count(vararg names: String) = call.state.users.values.count { user ->
                names.all { me.field(it).isNotEmpty() && user.field(it) == me.field(it) }
            }.toString()
            JsonObject().apply {
                addProperty("user_count_country", count("country"))
                addProperty("user_count_state", count("country", "state"))
                addProperty("user_count_city", count("country", "state", "city"))
            }
        }
        // Ads of the find lists: only those the server was given; none is a no fill.
        handle("get_ad_list") { call ->
            call.user()
            call.state.ads
        }
        handle("upload_recommend_statistics") { call ->
            val me = call.user()
            AccountHandlers.target(call)
            call.state.recommendStatistics.add(Triple(me.id, call.string("to_user_id"), call.string("action")))
            JsonObject().apply { addProperty("success", "1") }
        }
    }
}
