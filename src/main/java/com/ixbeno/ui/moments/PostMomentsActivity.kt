/*
 * Shows previews of the paths passed in "data", one fixed-size image per path in a row. Post trims
 * the text and uploads it with those files as "img[]". Only when the upload emits does it store
 * the send time in the user's prefs, run PostMoments.post() and close the screen.
 */
package com.ixbeno.ui.moments

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.post
import com.ixbeno.UserService
import com.ixbeno.content.request.PostMoment
import com.ixbeno.network.upload
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.PostMoments
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.loading
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Writes a moment: a text and the photos picked before this screen opened ("data"). Post sends
 * them; once the moment is in, the time is kept for the wait between two posts (MomentsHelper).
 */
class PostMomentsActivity : EmptyActivity() {

    companion object {
        /**
         * The list is copied into an ArrayList because the intent extra takes that type.
         */
        fun start(context: Context, photos: List<String>) =
            context.startActivity<PostMomentsActivity>("data" to ArrayList(photos))
    }

    override val layoutId = R.layout.activity_post_moments

    /**
     * An intent without "data" gives an empty list, so no previews are shown and no photos are
     * sent.
     */
    private val photos by lazy { intent.getStringArrayListExtra("data").orEmpty() }

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.post_moment)
        val row = findViewById<LinearLayout>(R.id.photos)
        photos.forEach { path ->
            row.addView(ImageView(this).apply {
                // Each preview is 80 dp square with 8 dp after it.
                layoutParams = LinearLayout.LayoutParams(80.dp.toInt(), 80.dp.toInt()).apply { marginEnd = 8.dp.toInt() }
                load(File(path))
            })
        }
        findViewById<android.view.View>(R.id.post).setOnClickListener { send() }
    }

    private fun send() {
        // The text is trimmed; an empty text is still sent.
        PostMoment(findViewById<EditText>(R.id.content).text.toString().trim())
            .upload("img[]", photos.map(::File))
            .loading().catchError()
            .subscribe {
                // The time is written only after the server accepted the moment, so a failed post
                // leaves the wait between posts unchanged; with no prefs nothing is stored.
                UserService.getPrefs()?.edit()?.putLong("lastMomentsSendTime", System.currentTimeMillis())?.apply()
                PostMoments.post()
                finish()
            }
            .addTo(disposables)
    }
}
