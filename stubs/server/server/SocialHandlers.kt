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
        handle("get_like_me_list") { call ->
            val me = call.user()
            val likers = call.state.likes.filter { it.second == me.id }.mapNotNull { call.state.users[it.first] }
            AccountHandlers.page(call, likers.map(::listUser))
        }
    }
}
