/*
 * Shows a name value in the host activity's name TextView exactly as given, with no translation.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class NameSetter(
    private val host: EditProfileActivity
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        host.findViewById<TextView>(ViewIds.name).text = value
    }
}
