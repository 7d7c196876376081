/*
 * Inflates the profile-name layout under the app theme and writes a name through two binders. One
 * binder goes through a synthetic property and the other through a lookup by id, and each result
 * is read back by id. The final check ties the pinned ViewIds number to the one in R.
 */
package com.ixbeno.items.profile

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.ixbeno.ViewIds
import com.ixbeno.items.find.UsernameBinder
import com.sudy.cougar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The build's resource step: pinned ViewIds numbers and synthetic properties reach the layouts. */
@RunWith(RobolectricTestRunner::class)
class ResourcePipelineTest {

    @Test
    fun viewIdsAndSyntheticsFindTheLayoutsViews() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // Inflated without a parent, so no layout params apply; only the view tree is examined.
        val view = LayoutInflater.from(context).inflate(R.layout.item_profile_name, null)

        // synthetic property view.username
        UsernameUpdater(view)("Ann")
        assertEquals("Ann", view.findViewById<TextView>(ViewIds.username).text.toString())

        // lookup by the pinned number
        UsernameBinder(view)("Bob")
        assertEquals("Bob", view.findViewById<TextView>(R.id.username).text.toString())
        assertEquals(ViewIds.username, R.id.username)
    }
}
