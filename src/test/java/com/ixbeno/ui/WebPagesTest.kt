/*
 * Opens the web screen once for each page, passing the url and title as the extras "data" and
 * "data1". For each page it checks the URL the web view last loaded and the toolbar's title. It
 * also checks that the feedback view is visible exactly when the page is the FAQ.
 */
package com.ixbeno.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.ixbeno.Backend
import com.ixbeno.ViewIds
import com.ixbeno.faqUrl
import com.ixbeno.privacyUrl
import com.ixbeno.termsUrl
import com.sudy.cougar.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Terms, privacy and FAQ open in the web screen, as the sign-in, sign-up and settings screens start it. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    @Test
    fun termsPrivacyAndFaqShowTheirPageAndTitle() {
        val app = RuntimeEnvironment.getApplication()
        for ((url, title) in listOf(termsUrl to R.string.term_of_service, privacyUrl to R.string.privacy_policy, faqUrl to R.string.faq_feedback)) {
            val intent = Intent(app, WebActivity::class.java).putExtra("data", url).putExtra("data1", app.getString(title))
            // setup() takes the activity through create, start and resume, so the page load and
            // title are in place before the checks.
            val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            // Robolectric's shadow records the last URL handed to the web view without fetching
            // it.
            assertEquals(url, shadowOf(activity.findViewById<WebView>(ViewIds.webview)).lastLoadedUrl)
            assertEquals(app.getString(title), activity.findViewById<Toolbar>(ViewIds.toolbar).title)
            // only the FAQ offers the feedback chat
            assertEquals(url == faqUrl, activity.findViewById<View>(ViewIds.feedback).visibility == View.VISIBLE)
        }
    }
}
