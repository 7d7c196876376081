/*
 * Sets the no-data layout's top margin to each observed value, which is cast to Int.
 */
package com.ixbeno.ui.find.moments

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.updateMargin

class NoDataObserver<T>(private val view: View) : Observer<T?> {
    override fun onChanged(integer: T?) {
        // The cast throws when the value is null or not an Int.
        view.findViewById<LinearLayout>(ViewIds.noDataLayout).updateMargin(top = integer as Int)
    }
}
