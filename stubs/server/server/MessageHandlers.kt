// Part of the replacement backend (stubs/server): the messages tab's lists (followers, following,
// sugars, visitors) with their unread counts, sending sugars, and whether a user may chat with another.
package server

import com.google.gson.JsonObject

/** A sugar of the catalogue sent by one user to another; id orders them, read once the receiver saw it. */
class SentSugar(val id: Int, val from: String, val to: String, val sugar: JsonObject, var read: Boolean = false)

object MessageHandlers {

    /** A page of users for a list that also tells how many they are. */
    private fun counted(call: Call, users: List<UserRecord>) = AccountHandlers.page(call, users.map(SocialHandlers::listUser))
        .also { call.extra.addProperty("count", users.size.toString()) }

    /** A sugar row: the other user and the sugar. */
    private fun sugarRow(sugar: SentSugar, other: UserRecord) = JsonObject().apply {
        addProperty("sugar_id", sugar.id.toString())
        addProperty("user_id", other.id)
        addProperty("realname", other.field("realname"))
        addProperty("avatar", other.field("avatar"))
        addProperty("sugar_subject", sugar.sugar.get("sugar_subject").asString)
        addProperty("is_read", if (sugar.read) "1" else "0")
    }

    /** What opening a user's contact info costs in coins (this server's price). */
    const val CONTACT_COINS = 20

    fun register(server: ReplacementServer) = with(server) {
        handle("get_follow_me_list") { call ->
            val me = call.user().id
            val followers = call.state.follows.filter { it.second == me }
            // Listing them is seeing them: the follow count is cleared.
            call.state.seenFollowers.addAll(followers)
            counted(call, followers.reversed().mapNotNull { call.state.users[it.first] })
        }
        handle("get_following_list") { call ->
            val me = call.user().id
            AccountHandlers.page(call, call.state.follows.filter { it.first == me }.reversed()
                .mapNotNull { call.state.users[it.second] }.map(SocialHandlers::listUser))
        }
        handle("follow_or_cancel") { call ->
            val pair = call.user().id to AccountHandlers.target(call).id
            val on = pair !in call.state.follows
            if (on) call.state.follows.add(pair) else call.state.follows.remove(pair)
            JsonObject().apply { addProperty("is_follow", if (on) "1" else "0") }
        }
        handle("send_sugar") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            if (them.id in me.blocked || me.id in them.blocked) throw ApiError("50053", "This user is blocked")
            val sugar = call.state.sugars.map { it.asJsonObject }.firstOrNull { it.get("sugar_id").asString == call.string("sugar_id") }
                ?: throw ApiError("0", "No such sugar")
            val price = sugar.get("equal_to_coin_num").asString.toInt()
            if (me.coins < price) throw ApiError("50026", "Not enough coins")
            call.state.spend(me, price)
            call.state.sugarsReceived.merge(them.id, 1, Int::plus)
            call.state.sentSugars.add(SentSugar(call.state.sentSugars.size + 1, me.id, them.id, sugar))
            JsonObject().apply { addProperty("coins_count", me.coins.toString()) }
        }
        handle("get_received_sugar_list") { call ->
            val me = call.user().id
            AccountHandlers.page(call, call.state.sentSugars.filter { it.to == me }.reversed()
                .mapNotNull { sugar -> call.state.users[sugar.from]?.let { sugarRow(sugar, it) } })
        }
        handle("get_sent_sugar_list") { call ->
            val me = call.user().id
            AccountHandlers.page(call, call.state.sentSugars.filter { it.from == me }.reversed()
                .mapNotNull { sugar -> call.state.users[sugar.to]?.let { sugarRow(sugar, it) } })
        }
        handle("update_sugar_unread") { call ->
            val me = call.user().id
            val upTo = call.string("sugar_id").toIntOrNull() ?: throw ApiError("0", "No sugar")
            call.state.sentSugars.filter { it.to == me && it.id <= upTo }.forEach { it.read = call.string("is_read") == "1" }
            JsonObject()
        }
        handle("get_visitor_list") { call ->
            val me = call.user().id
            counted(call, call.state.visits.filter { it.second == me }.map { it.first }.reversed().distinct().mapNotNull { call.state.users[it] })
        }
        // One may chat with a user who has not blocked one, when one is VIP, the two liked each other or have an order in service.
        handle("get_can_chat") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            val mutual = (me.id to them.id) in call.state.likes && (them.id to me.id) in call.state.likes
            val can = me.id !in them.blocked && (me.field("is_vip") == "1" || mutual || CompanionHandlers.inService(call.state, me, them))
            JsonObject().apply { addProperty("can_chat", if (can) "1" else "0") }
        }
        // A contact info opens for coins, or for one of the free views a VIP or the state gives.
        handle("get_contact_info") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            if (me.id in them.blocked) throw ApiError("50053", "This user blocked you")
            if (call.string("use_coins") == "1") {
                if (me.coins < CONTACT_COINS) throw ApiError("50026", "Not enough coins")
                call.state.spend(me, CONTACT_COINS)
            } else {
                val views = me.state.get("contact_remaining_views")?.asString?.toIntOrNull() ?: 0
                if (views <= 0 && me.field("is_vip") != "1") throw ApiError("50026", "No free views left")
                if (views > 0) me.state.addProperty("contact_remaining_views", (views - 1).toString())
            }
            JsonObject()
        }
        // Watching an ad opens one contact info; no ad ever plays here, so nothing is counted.
        handle("view_contact_info_ads") { call ->
            call.user()
            AccountHandlers.target(call)
            JsonObject()
        }
        handle("check_user_block_message_status") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            JsonObject().apply {
                addProperty("blockmessage_is_open", them.state.get("blockmessage_is_open")?.asString ?: "0")
                addProperty("being_liked", if ((them.id to me.id) in call.state.likes) "1" else "0")
            }
        }
    }
}
