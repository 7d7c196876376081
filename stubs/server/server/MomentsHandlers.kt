// Part of the replacement backend (stubs/server): moments, their likes and comments, topics,
// stories, and reports.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A moment: its author, text, photos (or video), likes (user ids) and comments, oldest first. */
class MomentRecord(val id: String, val userId: String, val content: String, val images: List<String>, val videoUrl: String, val createTime: String) {
    val likes = mutableSetOf<String>()
    val comments = mutableListOf<JsonObject>()

    /** A moment's topics are the #words of its text. */
    val topics get() = Regex("#(\\w+)").findAll(content).map { it.groupValues[1] }.toSet()
}

class StoryRecord(val id: String, val userId: String, val videoUrl: String, val imageUrl: String, val createTime: String, val size: Pair<Int, Int>)

object MomentsHandlers {

    private fun author(state: State, userId: String) = state.users[userId] ?: throw ApiError("50005", "No such user")

    private fun moment(call: Call) = call.state.moments.firstOrNull { it.id == call.string("moment_id") } ?: throw ApiError("0", "The moment was deleted")

    /** The moments the viewer may see: none of a user who blocked them or whom they blocked. */
    private fun visible(call: Call, me: UserRecord) = call.state.moments.asReversed().filter { m ->
        m.userId !in me.blocked && me.id !in (call.state.users[m.userId]?.blocked ?: emptySet<String>())
    }

    /** A moment as the app's Moments reply: [all] comments, or the last three. */
    private fun json(call: Call, m: MomentRecord, me: UserRecord, all: Boolean = false) = JsonObject().apply {
        val user = author(call.state, m.userId)
        addProperty("moment_id", m.id)
        addProperty("create_time", m.createTime)
        addProperty("user_id", m.userId)
        for (name in listOf("avatar", "type", "realname", "is_vip", "is_verify", "birthday_timestamp", "city")) addProperty(name, user.field(name))
        addProperty("content", m.content)
        add("images", JsonArray().apply { m.images.forEach { add(it) } })
        addProperty("video_url", m.videoUrl)
        addProperty("can_see_video", "1")
        addProperty("likes_count", m.likes.size.toString())
        addProperty("is_like", if (me.id in m.likes) "1" else "0")
        addProperty("comments_count", m.comments.size.toString())
        add("final_comments", JsonArray().apply { (if (all) m.comments else m.comments.takeLast(3)).forEach { add(it) } })
        m.topics.firstOrNull()?.let { addProperty("hash_tag_id", it); addProperty("hash_tag", it) }
    }

    private fun post(state: State, user: UserRecord, content: String, images: List<String>, videoUrl: String = "") =
        MomentRecord((state.nextPostId++).toString(), user.id, content, images, videoUrl, state.postTime()).also { state.moments.add(it) }

    private fun storyJson(state: State, s: StoryRecord) = JsonObject().apply {
        val user = author(state, s.userId)
        addProperty("story_id", s.id)
        addProperty("user_id", s.userId)
        addProperty("video_url", s.videoUrl)
        addProperty("image_url", s.imageUrl)
        addProperty("create_time", s.createTime)
        addProperty("avatar", user.field("avatar"))
        addProperty("username", user.field("realname"))
        addProperty("width", s.size.first.toString())
        addProperty("height", s.size.second.toString())
    }

    /** A video's picture size, from its MP4 track headers ("tkhd" boxes end in width, height, 16.16 fixed point). */
    private fun videoSize(bytes: ByteArray): Pair<Int, Int>? {
        val buffer = java.nio.ByteBuffer.wrap(bytes)
        var at = String(bytes, Charsets.ISO_8859_1).indexOf("tkhd")
        while (at >= 4) {
            val end = at - 4 + buffer.getInt(at - 4)
            if (end <= bytes.size && end >= at + 8) {
                val size = (buffer.getInt(end - 8) ushr 16) to (buffer.getInt(end - 4) ushr 16)
                if (size.first > 0 && size.second > 0) return size
            }
            at = String(bytes, Charsets.ISO_8859_1).indexOf("tkhd", at + 4)
        }
        return null
    }

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    fun register(server: ReplacementServer) = with(server) {
        handle("get_moments_list") { call ->
            val me = call.user()
            val all = visible(call, me)
            val list = when (call.string("type")) {
                "4" -> all.filter { it.userId == call.string("to_user_id") }
                // Hot: the most liked and commented first.
                "3" -> all.sortedByDescending { it.likes.size + it.comments.size }
                // Nearby: posted by users of the viewer's city.
                "2" -> all.filter { me.field("city").isEmpty() || author(call.state, it.userId).field("city") == me.field("city") }
                else -> all
            }
            AccountHandlers.page(call, list.map { json(call, it, me) })
        }
        handle("get_topics") { call ->
            val me = call.user()
            val counts = visible(call, me).flatMap { it.topics }.groupingBy { it }.eachCount()
            JsonArray().apply {
                counts.entries.sortedByDescending { it.value }.forEach { (tag, _) ->
                    add(JsonObject().apply { addProperty("hash_tag_id", tag); addProperty("hash_tag", tag) })
                }
            }
        }
        handle("get_topic_moments") { call ->
            val me = call.user()
            AccountHandlers.page(call, visible(call, me).filter { call.string("topic_id") in it.topics }.map { json(call, it, me) })
        }
        handle("get_moment_detail") { call -> json(call, moment(call), call.user(), all = true) }
        handle("post_moment") { call ->
            val me = call.user()
            val images = call.files.filter { it.name == "img[]" }.map { fileUrl(call.state.keepFile(it)) }
            if (call.string("content").isEmpty() && images.isEmpty()) throw ApiError("0", "Nothing to post")
            post(call.state, me, call.string("content"), images)
            success()
        }
        handle("like_moments") { call ->
            moment(call).likes.add(call.user().id)
            success()
        }
        handle("comment_moments") { call ->
            val me = call.user()
            val m = moment(call)
            if (me.id in author(call.state, m.userId).blocked) throw ApiError("50047", "Blocked, cannot comment")
            val to = call.state.users[call.string("to_user_id")]
            JsonObject().apply {
                addProperty("comment_id", (call.state.nextPostId++).toString())
                addProperty("user_id", me.id)
                addProperty("realname", me.field("realname"))
                addProperty("avatar", me.field("avatar"))
                addProperty("content", call.string("content"))
                // A reply names whom it answers; a first comment answers no one.
                if (to != null && to.id != m.userId) {
                    addProperty("to_user_id", to.id)
                    addProperty("to_user_name", to.field("realname"))
                }
                addProperty("create_time", call.state.postTime())
                m.comments.add(this)
            }
        }
        // Moments news: others' comments on one's moments, newest first.
        handle("get_moments_news") { call ->
            val me = call.user()
            val news = call.state.moments.filter { it.userId == me.id }
                .flatMap { m -> m.comments.filter { it.get("user_id").asString != me.id }.map { m to it } }
                .sortedByDescending { it.second.get("comment_id").asString.toInt() }
                .map { (m, c) ->
                    JsonObject().apply {
                        addProperty("moment_id", m.id)
                        for (name in listOf("avatar", "realname", "content", "create_time")) add(name, c.get(name))
                    }
                }
            AccountHandlers.page(call, news)
        }
        handle("delete_comment") { call ->
            val me = call.user()
            val (m, comment) = call.state.moments.flatMap { m -> m.comments.map { m to it } }
                .firstOrNull { it.second.get("comment_id").asString == call.string("comment_id") } ?: throw ApiError("0", "The comment was deleted")
            if (comment.get("user_id").asString != me.id) throw ApiError("0", "Not your comment")
            m.comments.remove(comment)
            success()
        }
        handle("delete_moment") { call ->
            val m = moment(call)
            if (m.userId != call.user().id) throw ApiError("0", "Not your moment")
            call.state.moments.remove(m)
            success()
        }
        handle("upload_video") { call ->
            val me = call.user()
            val video = call.files.firstOrNull { it.name == "video" } ?: throw ApiError("0", "No video")
            val size = videoSize(video.bytes) ?: throw ApiError("0", "Not a video")
            val videoUrl = fileUrl(call.state.keepFile(video))
            val frameUrl = call.files.firstOrNull { it.name == "frame_image" }?.let { fileUrl(call.state.keepFile(it)) } ?: ""
            val story = StoryRecord((call.state.nextPostId++).toString(), me.id, videoUrl, frameUrl, call.state.postTime(), size)
            call.state.stories.add(story)
            // The video is also the profile's, and with is_post_moment "1" a moment.
            me.detail.addProperty("video_id", story.id)
            me.detail.addProperty("video_url", videoUrl)
            me.detail.addProperty("video_frame_image", frameUrl)
            me.detail.addProperty("video_length", call.string("video_length"))
            if (call.string("is_post_moment") == "1") post(call.state, me, "", emptyList(), videoUrl)
            JsonObject().apply {
                addProperty("video_id", story.id)
                addProperty("video_url", videoUrl)
                addProperty("video_frame_image", frameUrl)
                addProperty("video_length", call.string("video_length"))
            }
        }
        handle("get_user_stories") { call ->
            val me = call.user()
            val userId = call.string("to_user_id")
            val stories = call.state.stories.asReversed().filter {
                if (userId.isEmpty()) it.userId !in me.blocked else it.userId == userId
            }
            AccountHandlers.page(call, stories.map { storyJson(call.state, it) })
        }
        handle("delete_story") { call ->
            val story = call.state.stories.firstOrNull { it.id == call.string("story_id") } ?: throw ApiError("0", "The story was deleted")
            if (story.userId != call.user().id) throw ApiError("0", "Not your story")
            call.state.stories.remove(story)
            success()
        }
        handle("report") { call ->
            val me = call.user()
            if (call.string("type") == "user") AccountHandlers.target(call)
            if (call.string("reasons").isEmpty()) throw ApiError("0", "No reason")
            call.state.reports.add(call.body.deepCopy().apply {
                remove("token")
                addProperty("from_user_id", me.id)
                add("images", JsonArray().apply { call.files.forEach { add(fileUrl(call.state.keepFile(it))) } })
            })
            success()
        }
    }
}
