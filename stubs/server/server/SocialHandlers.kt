// Part of the replacement backend (stubs/server): who liked, followed or visited whom.
package server

import com.google.gson.JsonObject

object SocialHandlers {

    /** A user as the app's list rows (VisitorUser, FollowMeUser) show one. */
    fun listUser(user: UserRecord) = JsonObject().apply {
        addProperty("user_id", user.id)
        for (name in listOf("type", "realname", "avatar", "birthday_timestamp", "net_assets", "is_verify", "is_vip")) {
            addProperty(name, user.field(name))
        }
    }

    fun register(server: ReplacementServer) = with(server) {
        handle("sudy_detail") { call ->
            val me = call.user()
            val them = AccountHandlers.target(call)
            if (them.id in me.blocked) throw ApiError("50058", "You blocked this user")
            if (me.id in them.blocked) throw ApiError("50053", "This user blocked you")
            ProfileHandlers.images(them)
            // A VIP's traceless visit is not recorded.
            if (call.string("is_trace_visit") != "1" && me.id != them.id) call.state.visits.add(me.id to them.id)
            fun flag(set: Set<Pair<String, String>>, from: UserRecord, to: UserRecord) = if ((from.id to to.id) in set) "1" else "0"
            them.detail.deepCopy().apply {
                addProperty("is_follow", flag(call.state.follows, me, them))
                addProperty("is_liked", flag(call.state.likes, me, them))
                addProperty("is_super_liked", flag(call.state.superLikes, me, them))
                addProperty("is_like_me", flag(call.state.likes, them, me))
                addProperty("is_super_like_me", flag(call.state.superLikes, them, me))
                if ((me.id to them.id) in call.state.secretViews) addProperty("can_view_secret_info", "1")
            }
        }
        handle("get_like_me_list") { call ->
            val me = call.user()
            val likers = call.state.likes.filter { it.second == me.id }.mapNotNull { call.state.users[it.first] }
            AccountHandlers.page(call, likers.map(::listUser))
        }
    }
}
