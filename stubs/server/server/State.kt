// Part of the replacement backend (stubs/server): everything the server knows, in memory.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * An account: how it signs in (email, password, token) and its profile fields, named as the app's
 * User and UserProfile replies name them.
 */
class UserRecord(val id: String, var email: String, var password: String) {
    var token: String = UUID.randomUUID().toString()
    var imToken: String = UUID.randomUUID().toString()
    var deactivated = false
    var emailVerified = false
    var coins = 0
    val profile = JsonObject()
    /** The counters and flags of the app's StateInfo reply. */
    val state = JsonObject()
    /** The rest of the profile (the app's UserDetail): photos, voice, about, contacts... */
    val detail = JsonObject()
    val blocked = mutableSetOf<String>()

    fun field(name: String): String = profile.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    fun set(name: String, value: String) = profile.addProperty(name, value)

    /** The User reply: the profile with the sign-in fields of the owner. */
    fun asUser(): JsonObject = profile.deepCopy().apply {
        addProperty("user_id", id)
        addProperty("token", token)
        addProperty("email", email)
        addProperty("is_certified_email", if (emailVerified) "1" else "0")
    }

    /** The UserProfile reply others see. */
    fun asProfile(): JsonObject = profile.deepCopy().apply { addProperty("user_id", id) }
}

/** A chat message kept for its receiver until it is pulled, then as history; read once the receiver has opened the chat. */
class ChatMessage(val id: Long, val senderId: String, val targetId: String, val type: String, val content: JsonObject, val sentTime: Long, var read: Boolean = false)

class State {
    private var nextId = 10000
    val users = linkedMapOf<String, UserRecord>()

    /** The server settings (the app's Parameters reply). */
    val parameters = JsonObject().apply {
        addProperty("tapit_interval", "10")
        addProperty("tapit_skim_through_times_old", "20")
        addProperty("tapit_skim_through_times_new", "10")
        addProperty("tapit_skim_through_times_vip", "20")
        addProperty("tapit_cout_per_time", "10")
        addProperty("companion_is_close", "0")
        addProperty("register_receive_coins", "49")
    }

    /** "0": the data has no migration to announce; "1"/"2" announce one. */
    var migrateStatus = "0"

    /** Codes mailed (type "0" verify e-mail, "1" reset password), by e-mail and type. */
    val codes = mutableMapOf<Pair<String, String>, String>()

    /** What the server mailed, newest last: (address, text). */
    val mailbox = mutableListOf<Pair<String, String>>()

    /** Minutes of messaging ban per device (udid). */
    val deviceBans = mutableMapOf<String, Int>()

    val sugars = JsonArray()
    val vipPrices = JsonArray()
    val superLikePrices = JsonArray()

    /** Likes, follows, super likes and profile visits, (from, to). */
    val likes = mutableSetOf<Pair<String, String>>()
    val follows = mutableSetOf<Pair<String, String>>()
    val superLikes = mutableSetOf<Pair<String, String>>()
    val visits = mutableListOf<Pair<String, String>>()

    val messages = mutableListOf<ChatMessage>()
    var nextMessageId = 1L
    /** The highest message id each user has pulled. */
    val pulled = mutableMapOf<String, Long>()

    /** Uploaded files by name (ReplacementServer.fileUrl serves them). */
    val files = mutableMapOf<String, ByteArray>()

    fun keepFile(part: Part): String = "${UUID.randomUUID()}-${part.fileName}".also { files[it] = part.bytes }

    fun newUserId(): String = (nextId++).toString()

    fun byToken(token: String): UserRecord? = users.values.firstOrNull { it.token == token && token.isNotEmpty() }

    fun byImToken(token: String): UserRecord? = users.values.firstOrNull { it.imToken == token && token.isNotEmpty() }

    fun byEmail(email: String): UserRecord? = users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    /** A new account (registration, or a test's own user). */
    fun addUser(email: String, password: String, type: String, realname: String = ""): UserRecord {
        val user = UserRecord(newUserId(), email, password)
        user.set("type", type)
        // A daddy account is a man's ("0"), a baby account a woman's ("1").
        user.set("sex", if (type == "d") "0" else "1")
        user.set("realname", realname)
        user.set("is_certified", "0")
        user.set("is_vip", "0")
        user.set("is_verify", "0")
        user.coins = parameters.get("register_receive_coins").asString.toInt()
        users[user.id] = user
        return user
    }

    init {
        catalogue(sugars, "sugar_id", listOf("Rose" to "10", "Chocolate" to "50", "Diamond" to "200")) { item, (name, coins) ->
            item.addProperty("sugar_subject", name)
            item.addProperty("sugar_summary", "A $name")
            item.addProperty("equal_to_coin_num", coins)
            item.addProperty("equal_to_datum_num", "1")
            item.addProperty("is_function_sugar", if (name == "Rose") "1" else "0")
        }
        // Months "0" is the trial; save is the percent saved against paying monthly.
        catalogue(vipPrices, "price_id", listOf("0" to "0.00", "1" to "29.99", "3" to "59.99", "6" to "89.99")) { item, (months, price) ->
            item.addProperty("months", months)
            item.addProperty("price", "$$price")
            item.addProperty("item", "vip_${months}_month")
            item.addProperty("save", if (months.toInt() > 1) (100 - price.toDouble() * 100 / (29.99 * months.toInt())).toInt().toString() else "0")
        }
        // The three packs of the buy sheet; price_discount is the percent paid against single super likes.
        catalogue(superLikePrices, "price_id", listOf("1" to "20", "5" to "80", "10" to "140")) { item, (count, coins) ->
            item.addProperty("super_like_count", count)
            item.addProperty("coin_count", coins)
            item.addProperty("price_discount", (coins.toInt() * 100 / (count.toInt() * 20)).toString())
        }
    }

    private fun <T> catalogue(into: JsonArray, idName: String, entries: List<T>, fill: (JsonObject, T) -> Unit) {
        entries.forEachIndexed { index, entry ->
            into.add(JsonObject().apply {
                addProperty(idName, (index + 1).toString())
                fill(this, entry)
            })
        }
    }
    // Profiles: when each user joined (seconds, kept once asked), unlocked secret photos (viewer, owner).
    val joinDates = mutableMapOf<String, String>()
    val secretViews = mutableSetOf<Pair<String, String>>()
    // moments and stories
    val moments = mutableListOf<MomentRecord>()
    val stories = mutableListOf<StoryRecord>()
    val reports = mutableListOf<JsonObject>()
    var nextPostId = 1
    /** A clock for posts, in seconds, that never gives two posts the same time. */
    var lastPostTime = 0L
    fun postTime(): String = maxOf(System.currentTimeMillis() / 1000, lastPostTime + 1).also { lastPostTime = it }.toString()


    // Find: rankings (sugars received and coins spent per user id), the lists' ads, recommendation taps
    val sugarsReceived = mutableMapOf<String, Int>()
    val coinsSpent = mutableMapOf<String, Int>()
    /** Takes [coins] from [user] and counts them spent; a refund is a negative spend. */
    fun spend(user: UserRecord, coins: Int) {
        user.coins -= coins
        coinsSpent.merge(user.id, coins, Int::plus)
    }
    val ads = JsonArray()
    val recommendStatistics = mutableListOf<Triple<String, String, String>>()
    // Tap-it: passes (from, to) and the super like message templates
    val passes = mutableSetOf<Pair<String, String>>()
    val superLikeTemplates = JsonArray().apply {
        listOf("You caught my eye", "I would love to know you better", "Your smile made my day").forEach {
            add(JsonObject().apply { addProperty("content", it) })
        }
    }
    // Companions, orders and withdrawals
    /** The prices a companion may offer: type "0" text, "1" voice, "2" video; duration "0" is an hour; cost in coins. */
    val servicePrices = JsonArray().also { prices ->
        catalogue(prices, "price_id", listOf("0" to "20", "0" to "40", "0" to "60", "1" to "60", "1" to "100", "1" to "150", "2" to "100", "2" to "200", "2" to "300")) { item, (type, cost) ->
            item.addProperty("type", type)
            item.addProperty("duration", "0")
            item.addProperty("cost", cost)
        }
    }
    val companionApplications = mutableMapOf<String, JsonObject>()
    val orders = mutableListOf<CompanionOrder>()
    /** What a companion earns for each coin of a finished order, in dollars. */
    val dollarsPerCoin = 0.5
    /** Each companion's earnings and withdrawals (the app's Transaction rows), oldest first. */
    val transactions = mutableMapOf<String, MutableList<JsonObject>>()
    val withdrawals = mutableListOf<JsonObject>()
    // settings: the switches of the settings pages, (user id, page, switch) -> "1"/"0"
    val settings = mutableMapOf<Triple<String, String, String>, String>()
    // Messages: the sugars sent (newest last), and which followers each user has seen (follower, followed).
    val sentSugars = mutableListOf<SentSugar>()
    val seenFollowers = mutableSetOf<Pair<String, String>>()
    // Coins, premium and features
    /** Store receipts (signatures) a test has marked as paid; each is used once. */
    val paidReceipts = mutableSetOf<String>()
    val coinPrices = JsonArray().apply {
        listOf("50" to "$0.99", "700" to "$9.99", "2000" to "$24.99").forEach { (coins, price) ->
            add(JsonObject().apply {
                addProperty("price_id", "coins_$coins")
                addProperty("coins_count", coins)
                addProperty("price", price)
                addProperty("discount", price)
            })
        }
    }
    val featurePrices = JsonArray().apply {
        listOf("3600" to "20", "86400" to "100", "259200" to "250").forEachIndexed { index, (seconds, price) ->
            add(JsonObject().apply {
                addProperty("feature_id", (index + 1).toString())
                addProperty("effective_duration", seconds)
                addProperty("name", "Featured")
                addProperty("price", price)
                addProperty("discount", if (index == 0) "0" else (index * 10).toString())
            })
        }
    }
    /** The free-coin tasks (types as the free coins screen handles them) and who has done which. */
    val tasks = JsonArray().apply {
        listOf(
            Triple("5", "Follow us on Facebook", "20"), Triple("6", "Follow us on Twitter", "20"),
            Triple("8", "Share your verification", "50")
        ).forEachIndexed { index, (type, title, coins) ->
            add(JsonObject().apply {
                addProperty("task_id", (index + 1).toString())
                addProperty("type", type)
                addProperty("title", title)
                addProperty("description", "Get $coins coins")
                addProperty("coins", coins)
                addProperty("need_complete_detail", if (type == "8") "1" else "0")
            })
        }
    }
    val completedTasks = mutableMapOf<String, MutableSet<String>>()

    // Talks and meetups
    val talks = mutableListOf<Talk>()
    val answers = mutableListOf<Answer>()
    /** (user, answer) for each like. */
    val answerLikes = mutableSetOf<Pair<String, String>>()
    val meetups = mutableListOf<Meetup>()
}
