package com.ixbeno.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.sudy.cougar.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.File

/**
 * Stand-in for the camera preview: the device camera cannot be had here (the app runs under
 * Robolectric, which has none), so this plain view only says so, and takePicture writes a
 * small JPEG of this view instead of a photo.
 */
class CameraView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        text = "No camera here"
        gravity = Gravity.CENTER
        setBackgroundColor(ContextCompat.getColor(context, R.color.c78))
        setTextColor(ContextCompat.getColor(context, R.color.c13))
    }

    /** A real camera opens and closes with [owner]; with none, there is nothing to open. */
    fun bindToLifecycle(owner: LifecycleOwner) {
    }

    /** Writes a quarter-size JPEG of this view into [file] and emits the file once written. */
    fun takePicture(file: File): Flow<File> = flow {
        val bitmap = Bitmap.createBitmap(maxOf(width / 4, 1), maxOf(height / 4, 1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { scale(0.25f, 0.25f) }.let { draw(it) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        emit(file)
    }
}
