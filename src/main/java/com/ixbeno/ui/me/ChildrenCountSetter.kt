/*
 * Shows a children count value, passed through Translator, in the host activity's children
 * TextView, looked up again on each call.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds
import com.ixbeno.utils.Translator

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class ChildrenCountSetter(
    private val host: EditProfileActivity
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        host.findViewById<TextView>(ViewIds.children).text =
            Translator.translateChildren(value)
    }
}
