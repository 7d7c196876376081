/*
 * Puts the host's joined address text into its address TextView.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class AddressFormatter(private val host: EditProfileActivity) : Function1<List<String>, Unit> {
    /**
     * Only parts 0 to 2 are read; a list with fewer than three elements throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(parts: List<String>) {
        host.findViewById<TextView>(ViewIds.address).text =
            host.joinAddress(
                parts[0],
                parts[1],
                parts[2]
            )
    }
}
