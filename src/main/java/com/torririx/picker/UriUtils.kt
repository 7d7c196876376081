package com.torririx.picker

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

object UriUtils {

    /** The name the provider gives [uri]; without one, the uri's last path segment. */
    fun getFileName(resolver: ContentResolver, uri: Uri): String =
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
}
