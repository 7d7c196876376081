// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a card with title,
// text and image, JSON {"title", "content", "imageUrl", "extra"}. The app reads extra as a String.
package io.rong.message

import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import org.json.JSONObject

@MessageTag("RC:ImgTextMsg")
class RichContentMessage(var title: String, var content: String, var imageUrl: String) : MessageContent() {
    var extra = ""

    constructor(data: ByteArray) : this("", "", "") {
        val json = json(data)
        title = json.optString("title")
        content = json.optString("content")
        imageUrl = json.optString("imageUrl")
        extra = json.optString("extra")
    }

    override fun encode() = bytes(
        JSONObject().put("title", title).put("content", content).put("imageUrl", imageUrl).put("extra", extra)
    )

    companion object {
        @JvmStatic
        fun obtain(title: String, content: String, imageUrl: String) = RichContentMessage(title, content, imageUrl)
    }
}
