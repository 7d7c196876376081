package com.ixbeno.utils.ex

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.security.MessageDigest

/** How an image fills its view. */
enum class Scale { FIT, FILL }

/**
 * Loads [source] (a URL, file, URI or resource) into [view] with the options set on it; load()
 * starts it.
 */
class GlideBuilder(private val view: ImageView, private val source: Any?) {

    private var placeholder = 0
    private var error = 0
    private var size = 0
    private var scale: Scale? = null
    private var circle = false
    private var corner = 0f
    private val transformations = mutableListOf<Transformation<Bitmap>>()

    /** Shown until the image has loaded. */
    fun placeholder(resId: Int) {
        placeholder = resId
    }

    /** Shown when the image cannot be loaded. */
    fun error(resId: Int) {
        error = resId
    }

    /** The image is decoded at this size (px), square. */
    fun size(px: Int) {
        size = px
    }

    fun scale(scale: Scale) {
        this.scale = scale
    }

    fun circleCrop() {
        circle = true
    }

    /** Rounded corners of this radius (px). */
    fun corner(radius: Float) {
        corner = radius
    }

    fun transform(vararg transformation: Transformation<Bitmap>) {
        transformations.addAll(transformation)
    }

    /** Blurs the image, e.g. a locked photo. */
    fun blur() = transform(Blur)

    fun load() {
        val all = mutableListOf<Transformation<Bitmap>>()
        when (scale) {
            Scale.FILL -> all.add(CenterCrop())
            Scale.FIT -> all.add(FitCenter())
            null -> {}
        }
        if (corner > 0) all.add(RoundedCorners(corner.toInt()))
        if (circle) all.add(CircleCrop())
        all.addAll(transformations)
        var options = RequestOptions()
        if (placeholder != 0) options = options.placeholder(placeholder)
        options = options.error(if (error != 0) error else placeholder)
        if (size > 0) options = options.override(size)
        if (all.isNotEmpty()) options = options.transform(*all.toTypedArray())
        Glide.with(view).load(source).apply(options).into(view)
    }
}

/** Blurs by shrinking the image to a sixteenth and smoothing it back to full size. */
private object Blur : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, toTransform.width / 16), maxOf(1, toTransform.height / 16), true)
        return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("blur".toByteArray())
}
