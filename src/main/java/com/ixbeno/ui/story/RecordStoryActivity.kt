/*
 * Lets the user make a story from one video, either recorded by VideoCaptureActivity for a result
 * or picked through ImagePicker. Both paths end in upload, which asks CropMediaHelper for a frame
 * image of the video, adds it only when that file exists, and sends it with the duration in whole
 * seconds read by MediaMetadataRetriever. The companion start checks StoryPermissionChecker and
 * the video permission before the screen opens.
 */
package com.ixbeno.ui.story

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.videoPermission
import com.torririx.picker.ImagePicker
import com.ixbeno.content.request.UploadVideo
import com.ixbeno.network.upload
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.me.VideoCaptureActivity
import com.ixbeno.utils.CropMediaHelper
import com.ixbeno.utils.StoryPermissionChecker
import com.ixbeno.utils.ex.loading
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Makes a story: a video recorded (the recorder screen) or picked from the album, uploaded with
 * its first frame as the cover; it then shows among the stories.
 */
class RecordStoryActivity : EmptyActivity() {

    companion object {
        /**
         * Request code that matches the recorder's result to this screen in onActivityResult.
         */
        private const val RECORD = 3101

        /** Opens only for a user who may post a story, once the video permission is granted. */
        fun start(activity: FragmentActivity, disposables: CompositeDisposable) {
            // A user who may not post gets neither the screen nor a permission prompt.
            if (!StoryPermissionChecker.canPostStory()) return
            // A denied permission emits false and is filtered out, so the screen does not open.
            activity.videoPermission().filter { it }
                .subscribe { activity.startActivity<RecordStoryActivity>() }
                .addTo(disposables)
        }
    }

    override val layoutId = R.layout.activity_record_story

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.post_story)
        findViewById<android.view.View>(R.id.record).setOnClickListener {
            startActivityForResult(Intent(this, VideoCaptureActivity::class.java), RECORD)
        }
        findViewById<android.view.View>(R.id.choose).setOnClickListener {
            // ImagePicker is set up through shared fields, so each open sets them again: one item,
            // no multi-select, no camera.
            ImagePicker.maxCount = 1
            ImagePicker.multiSelectEnabled = false
            ImagePicker.showCamera = false
            // Only the first chosen file is uploaded; an empty choice does nothing.
            ImagePicker.resultCallback = { files -> files.firstOrNull()?.let { upload(it.path) } }
            ImagePicker.startPicker(this, video = true)
        }
    }

    // A recorder that gives a video hands its path back as the result's data.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel, another request code, or a result with no uri path does nothing.
        if (requestCode == RECORD && resultCode == Activity.RESULT_OK) data?.data?.path?.let(::upload)
    }

    private fun upload(path: String) {
        CropMediaHelper.prepare()
        // When no file exists at the frame path, the video is uploaded without a cover.
        val frame = File(CropMediaHelper.getImage(path))
        val parts = listOf("video" to File(path)) + listOf("frame_image" to frame).filter { frame.exists() }
        // The screen shows the toast and closes only when the upload emits; otherwise it stays
        // open.
        UploadVideo(seconds(path), "0").upload(parts)
            .loading().catchError()
            .subscribe {
                ShowSuccessToast(R.string.story_posted.string).post()
                finish()
            }
            .addTo(disposables)
    }

    /**
     * The metadata duration is in milliseconds and is truncated to seconds, so 12900 ms gives
     * "12". A missing or non-numeric value gives "0", and so does a file the retriever cannot
     * read, which throws.
     */
    private fun seconds(path: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            ((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000).toString()
        } catch (e: RuntimeException) {
            "0"
        } finally {
            // Released on every path, including failure.
            retriever.release()
        }
    }
}
