/*
 * Writes the given user name into the profile row's username text view.
 */
package com.ixbeno.items.profile

import android.view.View
import kotlinx.android.synthetic.main.item_profile_name.view.*

internal class UsernameUpdater(private val view: View) : (String) -> Unit {
    override fun invoke(username: String) {
        view.username.text = username
    }
}
