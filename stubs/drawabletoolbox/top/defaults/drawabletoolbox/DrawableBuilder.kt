// Stand-in for DrawableToolbox (top.defaults.drawabletoolbox, not served by any registry here):
// builds a shape drawable from the calls the project makes.
package top.defaults.drawabletoolbox

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class DrawableBuilder {
    private var rounded = false
    private var cornerRadius = 0
    private var solidColor = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var gradient = false
    private var angle = 0
    private var startColor = 0
    private var endColor = 0
    private var height = -1

    fun rectangle() = apply { rounded = false }

    /** Corners of half the height: a pill. */
    fun rounded() = apply { rounded = true }

    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }

    fun solidColor(color: Int) = apply { solidColor = color }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun gradient() = apply { gradient = true }

    fun linearGradient() = apply { gradient = true }

    fun angle(angle: Int) = apply { this.angle = angle }

    fun startColor(color: Int) = apply { startColor = color }

    fun endColor(color: Int) = apply { endColor = color }

    fun height(height: Int) = apply { this.height = height }

    fun build(): Drawable {
        val orientation = when (((angle % 360) + 360) % 360 / 45) {
            1 -> GradientDrawable.Orientation.BL_TR
            2 -> GradientDrawable.Orientation.BOTTOM_TOP
            3 -> GradientDrawable.Orientation.BR_TL
            4 -> GradientDrawable.Orientation.RIGHT_LEFT
            5 -> GradientDrawable.Orientation.TR_BL
            6 -> GradientDrawable.Orientation.TOP_BOTTOM
            7 -> GradientDrawable.Orientation.TL_BR
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
        val drawable = if (gradient) GradientDrawable(orientation, intArrayOf(startColor, endColor)) else GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        if (!gradient) drawable.setColor(solidColor)
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor)
        // A radius far larger than any view gives fully round ends.
        drawable.cornerRadius = if (rounded) 10000f else cornerRadius.toFloat()
        if (height >= 0) drawable.setSize(-1, height)
        return drawable
    }
}
