/*
 * Shows an eye color value, passed through Translator, in the host activity's eye color TextView,
 * looked up again on each call.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds
import com.ixbeno.utils.Translator

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class EyeColorSetter(
    private val host: EditProfileActivity
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        host.findViewById<TextView>(ViewIds.eyeColor).text =
            Translator.translateEyeColor(value)
    }
}
