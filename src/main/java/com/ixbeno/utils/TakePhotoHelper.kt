/*
 * A camera shot is written to a fresh file in FileManager's output folder. When its result comes
 * back, it goes through chosen, as does the first path from a single album pick. chosen either
 * emits the path on action at once or starts a square crop into another fresh file, and that
 * crop's result emits the file's path. Multi-pick paths skip this flow and go straight to the
 * caller's callback. The photo field holds only the newest file, so each camera or crop result
 * must arrive before newFile runs again.
 */
package com.ixbeno.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import com.torririx.picker.ImagePicker
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File

/**
 * Gets a photo for a screen or a fragment, from the camera or the album, square-cropped unless
 * setCrop(false); its path comes out of [action]. The host forwards its activity results to
 * onActivityResult.
 */
class TakePhotoHelper private constructor(private val fragment: Fragment?, private val host: Activity?) {
    constructor(activity: Activity) : this(null, activity)
    constructor(fragment: Fragment) : this(fragment, null)

    /**
     * Nothing here completes or fails this subject; each delivered path is one onNext, and a
     * subscriber added later misses paths already sent.
     */
    val action: Subject<String> = PublishSubject.create()
    private var crop = true
    /**
     * The file that the camera or crop screen is writing into, read back when its result arrives.
     */
    private var photo: File? = null

    /**
     * In the fragment form the fragment must be attached, because requireActivity throws
     * otherwise.
     */
    private val activity get() = host ?: fragment!!.requireActivity()

    fun setCrop(crop: Boolean) {
        this.crop = crop
    }

    /**
     * Files are named by the current milliseconds plus .jpg. mkdirs covers the case where
     * initFiles never ran, and each call replaces photo.
     */
    private fun newFile() = File(FileManager.outputDir().apply { mkdirs() }, "${System.currentTimeMillis()}.jpg").also { photo = it }

    private fun uri(file: File): Uri = FileProvider.getUriForFile(activity, activity.packageName + ".FileProvider", file)

    private fun start(intent: Intent, requestCode: Int) {
        // Lets the receiving app read and write the content URIs handed to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Started from the fragment when there is one, so the result reaches that fragment's
        // onActivityResult.
        fragment?.startActivityForResult(intent, requestCode) ?: activity.startActivityForResult(intent, requestCode)
    }

    fun takeCameraPhoto() = start(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri(newFile())), CAMERA)

    /**
     * A single pick with no camera tile; an empty result emits nothing.
     */
    fun choosePhoto() = chooseMultiplePhoto(1, false) { paths -> paths.firstOrNull()?.let(::chosen) }

    /** Opens the album for up to [max] photos, with a camera tile when [showCamera]; gives their paths. */
    fun chooseMultiplePhoto(max: Int, showCamera: Boolean, onChosen: (List<String>) -> Unit) {
        // These settings live on ImagePicker itself, so each call replaces the previous limits and
        // callback.
        ImagePicker.maxCount = max
        ImagePicker.multiSelectEnabled = max > 1
        ImagePicker.showCamera = showCamera
        ImagePicker.resultCallback = { files -> onChosen(files.map { it.path }) }
        fragment?.let { ImagePicker.startPickerFromFragment(it) } ?: ImagePicker.startPicker(activity)
    }

    fun showTakePhotoDialog() {
        MaterialDialog(activity).show {
            listItems(items = listOf(R.string.take_photo.string, R.string.choose_from_album.string)) { _, index, _ ->
                if (index == 0) takeCameraPhoto() else choosePhoto()
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed result emits nothing and leaves photo as it was.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The camera already wrote into photo's file; chosen then decides whether it gets
            // cropped.
            CAMERA -> photo?.let { chosen(it.path) }
            // Here photo is the crop's output file, made by newFile inside chosen.
            CROP -> photo?.let { action.onNext(it.path) }
        }
    }

    // Cropping uses the system's crop screen; where there is none, the photo goes out uncropped.
    private fun chosen(path: String) {
        // aspectX and aspectY of 1 ask the crop screen for a square.
        val intent = Intent("com.android.camera.action.CROP").setDataAndType(uri(File(path)), "image/*")
            .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
        if (!crop || intent.resolveActivity(activity.packageManager) == null) return action.onNext(path)
        start(intent.putExtra(MediaStore.EXTRA_OUTPUT, uri(newFile())), CROP)
    }

    /**
     * These request codes tell camera and crop results apart; any other code is ignored.
     */
    private companion object {
        const val CAMERA = 2101
        const val CROP = 2102
    }
}
