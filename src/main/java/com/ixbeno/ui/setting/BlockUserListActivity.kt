/*
 * Lists the blocked users on the request-list base screen and lets each one be unblocked. Rows use
 * the shared VisitorUser row model but are drawn by BlockedUserView, which reuses the simple user
 * row's layout and binding and then replaces the row's click with unblock. Unblocking asks in a
 * choice dialog, calls the server, and then sends Refresh so the list is loaded again.
 */
package com.ixbeno.ui.setting

import android.os.Bundle
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.catchError
import com.sudy.cougar.R
import com.ixbeno.content.request.GetBlacklist
import com.ixbeno.content.request.RemoveFromBlacklist
import com.ixbeno.content.response.VisitorUser
import com.ixbeno.dialog.createChoiceDialog
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.items.common.ItemSimpleUserViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.message.visitor.viewModel
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable

/** The users I blocked (from a profile or a chat); tapping one offers to unblock them. */
class BlockUserListActivity : BaseRequestListActivity<VisitorUser>() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.setTitle(R.string.block_list)
    }

    override fun createRequest(): BaseRequest2<VisitorUser> = BaseListRequest(GetBlacklist())

    override fun createItemViewModel(position: Int, model: VisitorUser): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(model.viewModel())

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = BlockedUserView()

    override fun getNoDataTextRes() = R.string.no_blocked_users

    private fun unblock(userId: String) {
        // Only the positive button goes on; the refresh is sent only when the remove request emits
        // a result.
        createChoiceDialog(R.string.unblock, R.string.sure_to_unblock, R.string.unblock)
            .filter { it == DialogAction.POSITIVE }
            .flatMap { RemoveFromBlacklist(userId).request().loading().catchError() }
            .subscribe { viewModel.recyclerViewModel.action.onNext(Refresh) }
            .addTo(disposables)
    }

    /** The simple user row, where a tap asks to unblock instead of opening the profile. */
    private inner class BlockedUserView : IDefaultView<ItemSimpleUserViewModel> {
        /**
         * The simple row supplies the layout id and the binding that every blocked row here
         * delegates to.
         */
        private val row = ItemSimpleUserView()

        override val layoutId get() = row.layoutId

        override fun bind(holder: ItemViewHolder, model: ItemSimpleUserViewModel, index: Int) {
            row.bind(holder, model, index)
            // Set after row.bind, so this listener replaces any click listener the simple row put
            // on itemView.
            holder.itemView.setOnClickListener { unblock(model.currentModel().id) }
        }
    }
}
