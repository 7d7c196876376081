package com.ixbeno.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Readies a recorded video for upload, reporting its state to [onState]: 1 started, 2 not
 * possible on this device, 4 finished. No video encoder is at hand, so the video keeps its size;
 * it is copied to the output file.
 */
class CropMediaHelper(private val onState: (Int) -> Unit) {

    fun compress(path: String, width: Int, height: Int, output: String) {
        onState(1)
        Observable.fromCallable { File(path).copyTo(File(output), true) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onState(4) }, { onState(2) })
    }

    companion object {
        fun prepare() = FileManager.initFiles()

        /** Writes the video's first frame next to it as a JPEG and gives that file's path. */
        fun getImage(videoPath: String): String {
            val image = File("$videoPath.jpg")
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoPath)
                retriever.frameAtTime?.let { frame -> image.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 85, it) } }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return image.path
        }
    }
}
