/*
 * A Glide transformation that center-crops an image to the output size and draws it through a
 * rounded-rectangle path, where one chosen corner gets a larger radius. The three constructor
 * values feed the disk cache key, equals and hashCode alike, so differently shaped avatars are
 * cached apart.
 */
package com.ixbeno.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** The corner of a match avatar that gets the large rounding. */
enum class MatchAvatarTransformPosition { TopLeft, BottomRight }

/** Crops square with every corner rounded by [radius], except the [position] corner, rounded by [bigRadius]. */
class AvatarTransform(private val radius: Int, private val bigRadius: Int, private val position: MatchAvatarTransformPosition) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val square = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Glide's pool.get returns a bitmap holding only transparent pixels, so anything outside
        // the path stays transparent.
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val r = radius.toFloat()
        // With radius 8, bigRadius 24 and TopLeft, the radii are 24,24,8,8,8,8,8,8; with
        // BottomRight the two 24s move to the fifth and sixth slots.
        val big = bigRadius.toFloat()
        // Corner radii (x, y) from the top left, clockwise.
        val radii = if (position == MatchAvatarTransformPosition.TopLeft) floatArrayOf(big, big, r, r, r, r, r, r)
        else floatArrayOf(r, r, r, r, big, big, r, r)
        val path = Path().apply { addRoundRect(RectF(0f, 0f, outWidth.toFloat(), outHeight.toFloat()), radii, Path.Direction.CW) }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("AvatarTransform$radius/$bigRadius/$position".toByteArray())
    }

    override fun equals(other: Any?) = other is AvatarTransform && other.radius == radius && other.bigRadius == bigRadius && other.position == position

    /**
     * For radius 8 and bigRadius 24 this is (8*31+24)*31 = 8432, plus the position's hash.
     */
    override fun hashCode() = (radius * 31 + bigRadius) * 31 + position.hashCode()
}
