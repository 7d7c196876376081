// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a user as the chat
// screens show it. The constructor takes nullable values like the Java SDK did.
package io.rong.imlib.model

import android.net.Uri

class UserInfo(userId: String?, var name: String?, var portraitUri: Uri?) {
    var userId: String = userId ?: ""
    var extra: String? = null
}
