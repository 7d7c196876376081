/*
 * Plugs the companion list request into BaseListFragment. Each Companion from the server becomes
 * one item view model through toItemModel, a new CompanionItemBinder draws every row, and the
 * layout manager sets the two columns.
 */
package com.ixbeno.ui.find.companion

import androidx.recyclerview.widget.GridLayoutManager
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.companion.item.CompanionItemBinder
import com.ixbeno.companion.item.CompanionViewModel
import com.ixbeno.companion.item.toItemModel
import com.ixbeno.content.request.GetCompanionList
import com.ixbeno.content.response.Companion
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.ui.base.BaseListFragment
import com.torririx.base.util.ex.just

/** The find tab's companion page (a daddy's, while companions are open): companions in two columns. */
class CompanionFragment : BaseListFragment<Companion>() {

    /**
     * The anonymous subclass exists to turn on isRequireLogin; the request model itself is built
     * with no arguments.
     */
    override fun createRequest() = object : BaseListRequest<Companion>(GetCompanionList()) {
        override val isRequireLogin = true
    }

    /**
     * One row per companion, so position goes unused; the item model is wrapped as the base row
     * type the list expects.
     */
    override fun createItemViewModel(position: Int, model: Companion) =
        CompanionViewModel(model.toItemModel()).just<RecyclerItemViewModel<out IModel>>()

    /**
     * The view model is not inspected: every row gets the same binder.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>) = CompanionItemBinder()

    override fun createLayoutManager() = GridLayoutManager(requireContext(), 2)
}
