package com.ixbeno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object GoActivityUtil {

    /** Opens [url] in the phone's browser; an empty link opens nothing. */
    fun toBrowserActivity(context: Context, url: String) {
        if (url.isEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
