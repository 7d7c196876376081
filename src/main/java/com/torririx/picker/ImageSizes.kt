package com.torririx.picker

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import kotlin.math.min

object ImageSizes {

    /**
     * The size to decode [uri] at: the image's own size read from its header, at most the
     * screen's; the screen's size when the header cannot be read.
     */
    fun getSize(uri: Uri, context: Context): Point {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } }
        val screen = context.resources.displayMetrics
        return if (options.outWidth > 0 && options.outHeight > 0) {
            Point(min(options.outWidth, screen.widthPixels), min(options.outHeight, screen.heightPixels))
        } else {
            Point(screen.widthPixels, screen.heightPixels)
        }
    }
}
