/*
 * Gives every screen the same setup order in onCreate. It sets the layout, then the optional
 * toolbar (its back arrow calls onBackPressed), then pageTitle. It then calls the subclass's
 * initView and initBinding, and last subscribes to the bus messages. isResume is set in onResume
 * and cleared in onPause. Every open screen subscribes, but isResume decides which toasts and
 * loading dialogs appear, so only the screen in front reacts. disposables holds those
 * subscriptions and any a subclass adds, and onDestroy clears them.
 */
package com.ixbeno.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.adgvcxz.AFViewModel
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.andrognito.flashbar.Flashbar
import com.sudy.cougar.R
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ToastMessage
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.createLoadingDialog
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * A screen: its layout (layoutId) with the layout's toolbar as the action bar, its view model,
 * then initView and initBinding. While it is in front it shows the app's toasts and loading
 * dialog.
 */
abstract class BaseActivity<VM : AFViewModel<M>, M : IModel> : AppCompatActivity() {

    abstract val layoutId: Int

    abstract val viewModel: VM

    val disposables = CompositeDisposable()

    /**
     * The dialog is created on first use, by the first loading event or by the isShowing check in
     * onDestroy.
     */
    val loadingDialog: Dialog by lazy { createLoadingDialog(this) }

    /**
     * True between onResume and onPause; only this class can change it.
     */
    var isResume = false
        private set

    /** The toolbar's title; null keeps the one the layout or the app gives. */
    open var pageTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            it.setNavigationOnClickListener { onBackPressed() }
        }
        // Set after the toolbar becomes the action bar, so the title lands on that toolbar.
        pageTitle?.let { supportActionBar?.title = it }
        initView(savedInstanceState)
        // initView runs before initBinding, so bindings can use the views that initView found.
        initBinding()
        observeMessages()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initBinding() {}

    /**
     * Failure toasts and ToastMessage use colour c55, success toasts use c56. Empty messages, and
     * messages posted while the screen is not in front, are filtered out before the throttle, so
     * they do not use up its 1.5 s window.
     */
    private fun observeMessages() {
        // After a shown message, any other within 1.5 s is dropped; each stays up for 2.5 s.
        Observable.merge<Pair<String, Int>>(
            ShowFailedToast::class.java.toObservable().map { it.message to R.color.c55 },
            ShowSuccessToast::class.java.toObservable().map { it.message to R.color.c56 },
            ToastMessage::class.java.toObservable().map { it.message to R.color.c55 }
        )
            .filter { isResume && it.first.isNotEmpty() }
            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (message, color) ->
                Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.TOP)
                    .duration(2500)
                    .castShadow(false)
                    .backgroundColor(color.color)
                    .message(message)
                    .build().show()
            }.addTo(disposables)

        LoadingEvent::class.java.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A show event is ignored unless the screen is in front, but a hide event always
                // dismisses, so a dialog shown earlier still closes after the screen was paused.
                if (it.isLoading && isResume) loadingDialog.show() else if (!it.isLoading) loadingDialog.dismiss()
            }.addTo(disposables)
    }

    /**
     * Every touch passes through here before the views get it; the event is never consumed here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /** A touch outside the focused text field hides the soft keyboard. */
    open fun handleTouchEvent(event: MotionEvent) {
        val focused = currentFocus
        // Only the press that starts a gesture is checked, and only while a text field holds
        // focus.
        if (event.action == MotionEvent.ACTION_DOWN && focused is EditText) {
            val location = IntArray(2)
            focused.getLocationOnScreen(location)
            // rawX and rawY are screen coordinates, matching getLocationOnScreen. For example, a
            // field at x 100 with width 300 counts x from 100 to 400 as inside.
            val inside = event.rawX >= location[0] && event.rawX <= location[0] + focused.width &&
                event.rawY >= location[1] && event.rawY <= location[1] + focused.height
            if (!inside) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(focused.windowToken, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onPause() {
        isResume = false
        super.onPause()
    }

    override fun onDestroy() {
        // Dismissed while the window still exists, since a dialog left showing on a destroyed
        // activity leaks its window.
        if (loadingDialog.isShowing) loadingDialog.dismiss()
        // clear disposes each subscription, so bus events no longer reach this screen.
        disposables.clear()
        super.onDestroy()
    }
}
