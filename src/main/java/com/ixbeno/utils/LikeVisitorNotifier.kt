/*
 * Shows a temporary banner at the top of an activity telling the user how many people liked or
 * visited them. showNotification inflates the banner, fills its text and click target, and
 * attaches it to the activity's root view. A one-shot layout listener then slides the banner in
 * from the top. A runnable posted 3800 ms later slides it back out and detaches it. Each call adds
 * a separate banner view.
 */
package com.ixbeno.utils

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.andrognito.flashbar.anim.FlashAnim
import com.andrognito.flashbar.util.getRootView
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.statusBarHeight
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.other.LikeVisitorCount
import com.ixbeno.ui.message.like.LikeActivity
import com.ixbeno.ui.message.visitor.VisitorListActivity
import org.jetbrains.anko.startActivity
import top.defaults.drawabletoolbox.DrawableBuilder

object LikeVisitorNotifier {

    @JvmStatic
    fun setShowing(isShowing: Boolean) {
    }

    fun showNotification(activity: Activity, data: LikeVisitorCount) {
        // Inflated without a parent; it gets its layout parameters when it is added to the root
        // view below.
        val layout = LayoutInflater.from(activity).inflate(R.layout.bar_user_notification, null, false)
        // Top padding of the status bar height plus 4 dp keeps the content below the status bar.
        layout.setPadding(0, statusBarHeight() + ResourceUtils.dpToPx(4).toInt(), 0, 0)
        val text = if (data.getLike()) String.format(ResourceUtils.getString(R.string.users_have_liked_you), data.getCount()) else String.format(ResourceUtils.getString(R.string.you_visitors_recently), data.getCount())
        // When the count is 1, the words "users" and "visitors" in the formatted text become
        // singular; any other count leaves the text unchanged.
        val newText = if (data.getCount() == 1) text.replace("users", "user").replace("visitors", "visitor") else text
        layout.findViewById<TextView>(ViewIds.info).text = newText
        val checkOut = layout.findViewById<TextView>(ViewIds.checkOut)
        val drawable = DrawableBuilder().apply {
            rounded()
            solidColor(ResourceUtils.getColor(R.color.c1))
        }.build()
        checkOut.background = drawable
        val cardView = layout.findViewById<CardView>(ViewIds.cardView)
        // Tapping the card opens the likes screen when the data is about likes, otherwise the
        // visitor list.
        cardView.setOnClickListener {
            if (data.getLike()) {
                activity.startActivity<LikeActivity>()
            } else {
                activity.startActivity<VisitorListActivity>()
            }
        }

        // If no root view is found, every following step is skipped and nothing is shown.
        val container = getRootView(activity)
        container?.addView(layout)

        container?.let { it.viewTreeObserver.addOnGlobalLayoutListener(showOnLayout(it, activity, layout)) }

        // The exit starts 3800 ms after attaching; with the 800 ms entrance, the banner stays
        // fully shown for about 3000 ms, provided the first layout happens promptly.
        container?.postDelayed(showFlashBarRunnable(activity, layout), 3800)
    }

    private fun showOnLayout(group: View, activity: Activity, layout: View) = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Waits until the root has a nonzero measured size, then removes itself so the
            // entrance runs only once even though global layout fires repeatedly.
            if (group.measuredWidth > 0 && group.measuredHeight > 0) {
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    group.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    group.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
                val builder = FlashAnim.with(activity).animateBar()
                builder.enter()
                builder.fromTop()
                builder.duration(800L)
                builder.withView(layout)
                builder.build().start()
            }
        }
    }

    private fun showFlashBarRunnable(activity: Activity, layout: View) = Runnable {
        val builder = FlashAnim.with(activity).animateBar()
        builder.exit()
        builder.fromTop()
        builder.duration(800L)
        builder.withView(layout)
        // When the exit animation stops, the banner is removed from whatever parent holds it so it
        // does not stay in the view tree.
        builder.build().start(object : FlashAnim.InternalAnimListener {
            override fun onStop() {
                setShowing(false)
                val parent = layout.parent
                if (parent is ViewGroup) {
                    parent.removeView(layout)
                }
            }

            override fun onStart() {
            }

            override fun onUpdate(progress: Float) {
            }

        })
    }
}
