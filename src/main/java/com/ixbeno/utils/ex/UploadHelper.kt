package com.ixbeno.utils.ex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixbeno.utils.FileManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

object UploadHelper {
    private const val MAX_SIDE = 1280

    /**
     * Photos made ready for upload: each is scaled down (by powers of two) until its longer side is
     * at most 1280 px and saved as a JPEG in the output folder. A file that is no image stays as it is.
     */
    fun compress(files: List<File>): Observable<List<File>> = Observable.fromCallable {
        files.map { file ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            if (bitmap == null) file else File(FileManager.outputDir().apply { mkdirs() }, "${UUID.randomUUID()}.jpg").also { out ->
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            }
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
