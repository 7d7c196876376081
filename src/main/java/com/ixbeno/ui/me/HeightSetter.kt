/*
 * Shows a height value in the host activity's height TextView exactly as given, with no
 * translation step.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class HeightSetter(
    private val host: EditProfileActivity
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        host.findViewById<TextView>(ViewIds.height).text = value
    }
}
