/*
 * The letters split the view's height into equal rows. onDraw centres each letter in its row.
 * onTouchEvent maps the finger's y to a row and pushes the index through a PublishSubject exposed
 * as action, so a subscriber only sees touches made after it subscribed. Setting letters triggers
 * a redraw.
 */
package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.sudy.cougar.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A vertical index bar: the letters are spread evenly top to bottom, and touching or dragging
 * over the bar emits the index of the letter under the finger (-1 above or below them).
 */
class QuickLetterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var letters: List<String> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private val touches = PublishSubject.create<Int>()

    val action: Observable<Int> = touches

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        color = ContextCompat.getColor(context, R.color.c1)
    }

    /**
     * Recomputed on each read, so it follows changes to both the size and the letters.
     */
    private val rowHeight get() = height.toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        // The ascent is negative, so this centres the text in a row: a row of 40 with ascent -12
        // and descent 3 gives (40 + 12 - 3) / 2 = 24.5.
        val baseline = (rowHeight - paint.ascent() - paint.descent()) / 2
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, i * rowHeight + baseline, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With a height of 260 and 26 letters, rows are 10 px, so y 35 gives index 3.
                // toInt truncates toward zero, so y -5 would give 0, which is why negative y is
                // checked separately.
                val index = (event.y / rowHeight).toInt()
                touches.onNext(if (event.y < 0 || index >= letters.size) -1 else index)
            }
        }
        // Returning true keeps the move events of the gesture coming to this view.
        return true
    }
}
