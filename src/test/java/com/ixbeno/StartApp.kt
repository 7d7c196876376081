/*
 * Launches the app as a phone would, under Robolectric with native graphics, and captures the
 * first real screen. It starts the server once for the class and builds the launcher activity from
 * the package's launch intent. It follows at most one hand-over to the next started activity, then
 * draws the window to a PNG and prints the visible texts.
 */
package com.ixbeno

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README, "Start"): the replacement server up, the application created from
 * the manifest, the launcher screen shown as a phone shows it. Its screen is saved under
 * target/screens/ and its texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // This must run before the first application is created, so the app's start-up
            // requests go to the replacement server.
            Backend.start()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity class is looked up by name from the launch intent, so the test follows the
        // manifest rather than a fixed class.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        // Runs the pending main-looper work, which includes the answers to start-up requests.
        Backend.idle()
        // The launcher hands over to the screen a signed-out user starts on.
        val next: Intent? = shadowOf(activity).nextStartedActivity
        // Only one hand-over is followed; if the launcher did not finish or started nothing, its
        // own screen is captured.
        if (activity.isFinishing && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            Backend.idle()
        }
        val root = activity.window.decorView
        // A view that was never laid out can have zero size; at least 1x1 keeps createBitmap from
        // failing.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // A hidden or gone view is skipped together with all of its children.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(root)
        println("Started ${activity.javaClass.name}; screen saved in ${file.absolutePath}")
        texts.forEach { println("  $it") }
        // Only checks that PNG bytes were written; the screen's content is printed, not asserted.
        assertTrue(file.length() > 0)
    }
}
