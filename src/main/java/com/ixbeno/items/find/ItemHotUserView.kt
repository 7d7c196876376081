/*
 * Binds one hot-user list row to its ItemHotUserViewModel. bind first sets the row padding, then
 * hands each model field to a binder class in this package that updates one child view. It then
 * wires click handling for the whole row, the like layout and the message layout. Every
 * subscription and request it starts is added to viewHolder.disposables, so they share the
 * holder's lifetime. Click handlers read viewModel.currentModel() when they fire, not at bind
 * time.
 */
package com.ixbeno.items.find

import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.request.CheckUserBlockMessageStatus
import com.ixbeno.content.request.UploadRecommendStatistics
import com.ixbeno.dialog.dialogP
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.ToggleFollowEvent
import com.ixbeno.UserService
import com.ixbeno.utils.rong.IMUtil
import kotlinx.coroutines.launch

class ItemHotUserView(fragment: Fragment): IDefaultView<ItemHotUserViewModel> {
    /**
     * Kept only for its view lifecycle scope, which runs the chat permission check after a message
     * tap.
     */
    private val hostFragment = fragment

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemHotUserViewModel, position: Int) {
        val itemView = viewHolder.itemView
        // Both branches set all four sides, so a reused row never keeps the other case's padding;
        // without paddingTop the top is 0 and the other sides stay 12dp.
        if (viewModel.paddingTop){
            itemView.setPadding(12.dp.toInt(),12.dp.toInt(),12.dp.toInt(),12.dp.toInt())
        }else {
            itemView.setPadding(  12.dp.toInt(), 0, 12.dp.toInt(),
                12.dp.toInt())
        }
        viewModel.toBind(viewHolder.disposables) {
            add({ username }, UsernameBinder(itemView))
            add({ baseInfo }, BaseInfoBinder(itemView))
            add({ baseInfo2 }, BaseInfo2Binder(itemView))
            add({ avatar }, AvatarBinder(itemView))
            add({ verifyType }, VerifyBinder(itemView))
            add({ contact }, ContactBinder(itemView))
            add({ imageCount }, ImageCountBinder(itemView))
            add({ videoCount }, VideoCountBinder(itemView))
            add({ voiceCount }, AudioCountBinder(itemView))
            add({ recommendContent }, RecommendTipsBinder(itemView))
            add({ isVip }, PremiumBinder(itemView))
            add({ isFollow }, LikeBinder(itemView))
        }
        // Tapping the row opens the profile, the like layout emits ToggleFollowEvent on the
        // model's action stream, and the message layout runs the block and permission checks.
        viewModel.toEventBind(viewHolder.disposables) {
            addAction({ clicks() },
                    itemView to { UserProfileActivity.start(itemView.context, viewModel.currentModel().userId) },

                    itemView.findViewById<RelativeLayout>(ViewIds.likeLayout) to { viewModel.action.onNext(ToggleFollowEvent) },

                    itemView.findViewById<RelativeLayout>(ViewIds.messageLayout) to {
                        CheckUserBlockMessageStatus(viewModel.currentModel().userId)
                                .request(false)
                                .subscribe {
                                    // Both values are compared as strings: blockmessage_is_open
                                    // "1" with being_liked "0" shows the blocked dialog, while "1"
                                    // and "1" goes on to the permission check.
                                    if (it.blockmessage_is_open == "1" && it.being_liked != "1") {
                                        itemView.context.dialogP(R.string.cannot_proceed, R.string.this_user_blocked_receiving_messages.string)
                                                .subscribe()
                                                .addTo(viewHolder.disposables)
                                    } else {
                                        // The coroutine belongs to the fragment's view lifecycle,
                                        // so it is cancelled if that view is destroyed before the
                                        // permission check returns.
                                        hostFragment.viewLifecycleOwner.lifecycleScope.launch {
                                            // The lambda gives checkPermission2 an extra
                                            // condition: the current user is certified and the
                                            // like is mutual.
                                            val result = MessageManager.checkPermission2(viewModel.currentModel().userId) {
                                                UserService.isCertified() && viewModel.currentModel().isLikeEachOther
                                            }
                                            // The statistics upload is not awaited; the chat opens
                                            // right after the upload is subscribed.
                                            if (result.canChat) {
                                                // "3" marks a message action in the statistics
                                                UploadRecommendStatistics(viewModel.currentModel().userId, "3").request()
                                                        .catchError()
                                                        .subscribe()
                                                        .addTo(viewHolder.disposables)
                                                IMUtil.startPrivateChat(itemView.context, viewModel.currentModel().userId, viewModel.currentModel().username)
                                            } else {
                                                // When no permission object is returned, the tap
                                                // does nothing further.
                                                result.permission?.handle(itemView.context, 5, viewModel.currentModel().userId, viewHolder.disposables)
                                            }
                                        }
                                    }
                                }
                                .addTo(viewHolder.disposables)
                    }
                    )
        }
    }

    /**
     * This is read through the layoutId getter, so declaring it last is fine, because the getter
     * only runs after construction.
     */
    private val layoutRes = R.layout.item_hot_user
}
