/*
 * Wraps a MaterialDialog with a custom layout of title, content, positive, neutral and cancel
 * views, and is built through its nested Builder. The init block finds the views, hides both
 * buttons and routes every click to onClick, which dispatches by view id. Builder then fills in
 * text, reveals buttons and sets listeners before show.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class SimpleDialog(private val context: Context) : View.OnClickListener {

    private val dialog = MaterialDialog(context).apply {
        customView(R.layout.dl_sudy, noVerticalPadding = true)
    }

    private val titleView: TextView
    private val contentView: TextView

    private val positiveButton: TextView
    private val neutralButton: TextView

    private var positiveListener: View.OnClickListener? = null
    private var neutralListener: View.OnClickListener? = null

    init {
        dialog.view.apply {
            titleView = findViewById<View>(R.id.dl_sudy_title) as TextView
            contentView = findViewById<View>(R.id.dl_sudy_content) as TextView

            positiveButton = findViewById<View>(R.id.dl_sudy_positive) as TextView
            neutralButton = findViewById<View>(R.id.dl_sudy_neutral) as TextView
            positiveButton.setOnClickListener(this@SimpleDialog)
            neutralButton.setOnClickListener(this@SimpleDialog)
            // Buttons stay hidden until a label is set, so without setPositiveText no positive
            // button appears.
            positiveButton.visibility = View.GONE
            neutralButton.visibility = View.GONE

            findViewById<View>(R.id.dl_sudy_cancel).setOnClickListener(this@SimpleDialog)
        }
        // 80% of the screen width
        val params = dialog.window?.attributes.apply {
            this?.width = (ResourceUtils.getWidth() * 0.8f).toInt()
        }
        // The changed attributes are assigned back so the window applies the new width.
        dialog.window?.attributes = params
    }

    /**
     * A click on a button with no listener set does nothing; cancel only closes the dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dl_sudy_positive -> positiveListener?.onClick(v)
            R.id.dl_sudy_neutral -> neutralListener?.onClick(v)
            R.id.dl_sudy_cancel -> dialog.dismiss()
        }
    }

    /**
     * Each Builder owns one new SimpleDialog; its setters change that dialog's views at once and
     * return the Builder for chaining.
     */
    class Builder(context: Context) {
        private val dialog = SimpleDialog(context)

        fun setTitle(@StringRes title: Int): Builder {
            dialog.titleView.setText(title)
            return this
        }

        fun setContent(@StringRes content: Int): Builder {
            dialog.contentView.setText(content)
            return this
        }

        fun setPositiveText(@StringRes text: Int): Builder {
            dialog.positiveButton.setText(text)
            dialog.positiveButton.visibility = View.VISIBLE
            return this
        }

        fun setPositiveListener(listener: View.OnClickListener): Builder {
            // The caller's listener is wrapped so the dialog closes first, then the callback runs
            // with the clicked view.
            dialog.positiveListener = View.OnClickListener {
                dismiss()
                listener.onClick(it)
            }
            return this
        }

        fun show() {
            dialog.dialog.show()
        }

        fun dismiss() {
            dialog.dialog.dismiss()
        }
    }
}
