// Part of the replacement backend (stubs/server): talks (questions the backend asks) with their
// answers, likes and the coins an answer earns; meetups, everyone's and one's own.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A question of the talks page; the backend's editors write them, so the server starts with a few. */
class Talk(val id: String, val question: String, val description: String, val images: List<String>, val time: Long)

class Answer(val id: String, val talkId: String, val userId: String, val content: String, val anonymous: Boolean, val time: Long)

/** type is 1-based (the app's meetup kinds); address is empty when the place is not shown. */
class Meetup(val id: String, val userId: String, val type: String, val content: String, val address: String, val images: List<String>)

object TalkHandlers {

    private fun talkRow(call: Call, talk: Talk, me: String) = JsonObject().apply {
        val answers = call.state.answers.filter { it.talkId == talk.id }
        addProperty("talkId", talk.id)
        addProperty("talkQuestion", talk.question)
        addProperty("talkDes", talk.description)
        add("talkImage", JsonArray().apply { talk.images.forEach { add(it) } })
        addProperty("answerTime", talk.time.toString())
        addProperty("answerCount", answers.size.toString())
        addProperty("haveAnswered", answers.any { it.userId == me })
    }

    /** An answer as the lists show it: an anonymous author stays unnamed to others. */
    private fun answerRow(call: Call, answer: Answer, me: String) = JsonObject().apply {
        val author = call.state.users[answer.userId]
        val hidden = answer.anonymous && answer.userId != me
        addProperty("answerId", answer.id)
        addProperty("userId", answer.userId)
        addProperty("avatar", if (hidden) "" else author?.field("avatar").orEmpty())
        addProperty("username", if (hidden) "Anonymous" else author?.field("realname").orEmpty())
        addProperty("baseInfo", listOfNotNull(author?.field("city"), author?.field("country")).filter { it.isNotEmpty() }.joinToString(", "))
        addProperty("answer", answer.content)
        addProperty("likeCount", call.state.answerLikes.count { it.second == answer.id }.toString())
        addProperty("isLike", (me to answer.id) in call.state.answerLikes)
        addProperty("isAnonymous", answer.anonymous)
        addProperty("isAnonymousForType", false)
    }

    private fun meetupRow(call: Call, meetup: Meetup) = JsonObject().apply {
        val author = call.state.users[meetup.userId]
        addProperty("id", meetup.id)
        addProperty("userId", meetup.userId)
        addProperty("avatar", author?.field("avatar").orEmpty())
        addProperty("nickName", author?.field("realname").orEmpty())
        addProperty("content", meetup.content)
        addProperty("type", meetup.type)
        add("images", JsonArray().apply { meetup.images.forEach { add(it) } })
        addProperty("location", meetup.address)
    }

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    fun register(server: ReplacementServer) = with(server) {
        state.parameters.addProperty("sudytalks_answer_receive_coins", "10")
        if (state.talks.isEmpty()) listOf(
            "What makes a first date great?" to "Tell us about the best first date you had or would like to have.",
            "How do you like to spend a weekend?" to "Quiet at home or out all day?"
        ).forEach { (question, description) ->
            state.talks.add(Talk((state.talks.size + 1).toString(), question, description, emptyList(), System.currentTimeMillis()))
        }

        handle("get_talk_list") { call ->
            val me = call.user().id
            AccountHandlers.page(call, call.state.talks.reversed().map { talkRow(call, it, me) })
        }
        // type "2": the most liked first; "1": the newest first.
        handle("get_answer_list") { call ->
            val me = call.user().id
            val answers = call.state.answers.filter { it.talkId == call.string("talk_id") }.reversed()
            val ordered = if (call.string("type") == "2") answers.sortedByDescending { a -> call.state.answerLikes.count { it.second == a.id } } else answers
            AccountHandlers.page(call, ordered.map { answerRow(call, it, me) })
        }
        // One answer a talk; a posted answer earns the coins the parameters name.
        handle("submit_answer") { call ->
            val me = call.user()
            val talk = call.state.talks.firstOrNull { it.id == call.string("talk_id") } ?: throw ApiError("0", "No such talk")
            val content = call.string("content").trim()
            if (content.isEmpty()) throw ApiError("0", "The answer is empty")
            val succeed = call.state.answers.none { it.talkId == talk.id && it.userId == me.id }
            if (succeed) {
                call.state.answers.add(Answer(call.state.newUserId(), talk.id, me.id, content, call.string("is_anonymous") == "1", System.currentTimeMillis()))
                me.coins += call.state.parameters.get("sudytalks_answer_receive_coins").asString.toInt()
            }
            JsonObject().apply { addProperty("succeed", if (succeed) "1" else "0") }
        }
        handle("like_answer") { call ->
            val me = call.user().id
            val answer = call.state.answers.firstOrNull { it.id == call.string("answer_id") } ?: throw ApiError("0", "No such answer")
            if (call.string("type") == "answer_like") call.state.answerLikes.add(me to answer.id) else call.state.answerLikes.remove(me to answer.id)
            success()
        }
        handle("delete_answer") { call ->
            val me = call.user().id
            val answer = call.state.answers.firstOrNull { it.id == call.string("answer_id") } ?: throw ApiError("0", "No such answer")
            if (answer.userId != me) throw ApiError("0", "Only one's own answer may be deleted")
            call.state.answers.remove(answer)
            call.state.answerLikes.removeAll { it.second == answer.id }
            success()
        }

        handle("post_meetup") { call ->
            val me = call.user().id
            val type = call.string("type")
            val content = call.string("content")
            if (type.toIntOrNull() == null || content.isEmpty() || content.length > 140) throw ApiError("0", "A meetup needs a kind and 1 to 140 characters")
            val images = call.files.map { fileUrl(call.state.keepFile(it)) }
            call.state.meetups.add(Meetup(call.state.newUserId(), me, type, content, call.string("address"), images))
            success()
        }
        handle("get_meetup_list") { call ->
            call.user()
            AccountHandlers.page(call, call.state.meetups.reversed().map { meetupRow(call, it) })
        }
        handle("get_my_meetup_list") { call ->
            val me = call.user().id
            AccountHandlers.page(call, call.state.meetups.filter { it.userId == me }.reversed().map { meetupRow(call, it) })
        }
        handle("delete_meetup") { call ->
            val me = call.user().id
            val meetup = call.state.meetups.firstOrNull { it.id == call.string("meetup_id") } ?: throw ApiError("0", "No such meetup")
            if (meetup.userId != me) throw ApiError("0", "Only one's own meetup may be deleted")
            call.state.meetups.remove(meetup)
            success()
        }
    }
}
