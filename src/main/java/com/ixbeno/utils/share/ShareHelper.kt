package com.ixbeno.utils.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.ixbeno.utils.FileManager
import java.io.File

/** Shares to Facebook and Twitter through their apps (the system share sheet when one is missing). */
object ShareHelper {
    private const val FACEBOOK_REQUEST = 36

    /** Twitter's result comes back to the screen under this code, where the screen handles it. */
    private const val TWITTER_REQUEST = 1

    private var onFacebookShared: (() -> Unit)? = null

    fun shareToFacebook(activity: Activity, url: String, onShared: () -> Unit) {
        onFacebookShared = onShared
        share(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), "com.facebook.katana", FACEBOOK_REQUEST)
    }

    fun shareToTwitter(activity: Activity, image: Bitmap, text: String) {
        val file = File(FileManager.outputDir().apply { mkdirs() }, "share.png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".FileProvider", file)
        val intent = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share(activity, intent, "com.twitter.android", TWITTER_REQUEST)
    }

    private fun share(activity: Activity, intent: Intent, app: String, requestCode: Int) {
        intent.setPackage(app)
        if (intent.resolveActivity(activity.packageManager) == null) intent.setPackage(null)
        activity.startActivityForResult(Intent.createChooser(intent, null).takeIf { intent.`package` == null } ?: intent, requestCode)
    }

    /** A finished Facebook share runs the callback given with it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FACEBOOK_REQUEST) {
            if (resultCode == Activity.RESULT_OK) onFacebookShared?.invoke()
            onFacebookShared = null
        }
    }
}
