package com.ixbeno.utils.ex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.provider.Settings
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.marginBottom
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixbeno.ui.common.ImageViewActivity
import com.ixbeno.utils.location.LocationHelper
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.statusBarHeight
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun Activity.hideKeyboard() {
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.showKeyboard(view: View) {
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** The screen draws under a see-through status bar; [view] (a top button) moves down below it. */
fun Activity.transparentStatusBar(view: View) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    view.updateMargin(top = view.marginTop + statusBarHeight())
}

val Context.isOpenGPS: Boolean
    get() = (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

/** The location permission (fine or coarse) is granted. */
val Context.isGrandLocation: Boolean
    get() = LocationHelper.checkLocation(this)

/** Opens the system's location settings, where GPS is switched on. */
fun Context.goToOpenGPS() = startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

fun ImageView.load(source: Any?, init: GlideBuilder.() -> Unit = {}) = GlideBuilder(this, source).apply(init).load()

/** Keeps input to [maxLength] characters; cutting it shows [message] when there is one. */
class InputLengthFilter(maxLength: Int, private val message: String) : InputFilter.LengthFilter(maxLength) {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        if (result != null && message.isNotEmpty()) ShowFailedToast(message).post()
        return result
    }
}

fun TextView.setDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) =
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

fun View.updateMargin(top: Int = marginTop, bottom: Int = marginBottom, left: Int = marginLeft) =
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        topMargin = top
        bottomMargin = bottom
        leftMargin = left
    }

fun View.clicks(): Flow<Unit> = callbackFlow {
    setOnClickListener { trySend(Unit) }
    awaitClose { setOnClickListener(null) }
}

/** Shows [to] in the container in place of [from], keeping both fragments alive. */
fun FragmentManager.switchFragment(to: Fragment, from: Fragment?, containerId: Int = R.id.container) {
    val transaction = beginTransaction()
    from?.let { transaction.hide(it) }
    if (to.isAdded) transaction.show(to) else transaction.add(containerId, to)
    transaction.commit()
}

/** Opens the images full screen at [index]. */
fun Context.previewImages(images: List<String>, index: Int) = ImageViewActivity.start(this, images, index, false)

/** Makes each of [spans] inside [text] a link in its colour that runs the matching click. */
fun TextView.setClickableSpans(text: String, spans: Array<String>, colors: Array<Int>, underline: Boolean, clicks: Array<() -> Unit>) {
    val spannable = SpannableString(text)
    spans.forEachIndexed { i, span ->
        val start = text.indexOf(span)
        if (start >= 0) spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = clicks[i]()
            override fun updateDrawState(ds: TextPaint) {
                ds.color = colors[i]
                ds.isUnderlineText = underline
            }
        }, start, start + span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
