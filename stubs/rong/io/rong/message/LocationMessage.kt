// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a shared place,
// JSON {"lat", "lng", "poi", "imgUri"}.
package io.rong.message

import android.net.Uri
import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import org.json.JSONObject

@MessageTag("RC:LBSMsg")
class LocationMessage(var lat: Double, var lng: Double, var poi: String?, var imgUri: Uri?) : MessageContent() {

    constructor(data: ByteArray) : this(0.0, 0.0, null, null) {
        val json = json(data)
        lat = json.optDouble("lat")
        lng = json.optDouble("lng")
        poi = json.optString("poi")
        imgUri = json.optString("imgUri").takeIf { it.isNotEmpty() }?.let(Uri::parse)
    }

    override fun encode() = bytes(
        JSONObject().put("lat", lat).put("lng", lng).putOpt("poi", poi).putOpt("imgUri", imgUri?.toString())
    )

    companion object {
        @JvmStatic
        fun obtain(lat: Double, lng: Double, poi: String?, imgUri: Uri?) = LocationMessage(lat, lng, poi, imgUri)
    }
}
