/*
 * Retries a failed list load: shows the loading view, hides the retry layout, then pushes an
 * action into the adapter's list view model.
 */
package com.ixbeno.ui.tapit

import android.view.View
import com.adgvcxz.recyclerviewmodel.n
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ListViewModel

class RetryClickListener(private val fragment: TapitFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.loadingView().visibility = View.VISIBLE
        fragment.view?.findViewById<View>(ViewIds.retryLayout)?.visibility = View.GONE
        (fragment.listAdapter().viewModel() as ListViewModel<*>).action.onNext(n)
    }

}
