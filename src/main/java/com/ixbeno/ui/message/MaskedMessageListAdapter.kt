package com.ixbeno.ui.message

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.adgvcxz.addTo
import com.torririx.base.util.ex.ResourceUtils.dpToPx
import com.torririx.base.util.ex.toObservable
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.utils.MessagePermissionChanged
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.UserDetailRepository
import com.ixbeno.utils.ex.ChatTargetChecker.isSpecialUser as isSystemUser
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.disposables.CompositeDisposable
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.ProviderContainerView
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.model.Message

/**
 * Masks received messages unless the message permission or a mutual like lets them through.
 */
class MaskedMessageListAdapter(
    context: Context,
    private val userId: String,
    disposables: CompositeDisposable
) : MessageListAdapter(context) {

    companion object {
        /**
         * Shared by all instances and reset whenever an adapter is created. It becomes true once
         * any received message is bound.
         */
        var isMaskEnabled = false
    }

    init {
        isMaskEnabled = false

        MessagePermissionChanged::class.java.toObservable()
            .filter { it.userId == userId }
            .subscribe {
                notifyDataSetChanged()
            }
            .addTo(disposables)
    }


    override fun bindView(v: View, position: Int, data: UIMessage) {
        super.bindView(v, position, data)

        if (!isMaskEnabled && data.messageDirection == Message.MessageDirection.RECEIVE) {
            isMaskEnabled = true
        }

        // The message is from the peer. A super-like marker shows when the cached user info has
        // extra "1", and a missing user hides it.
        if (data.senderUserId == data.targetId) {
            val ui = IMUtil.getCachedUserInfo(data.targetId)
            v.findViewById<ImageView>(ViewIds.superLikeIcon).visibility = if (ui?.extra == "1") View.VISIBLE else View.INVISIBLE
            v.findViewById<ImageView>(ViewIds.superLikeMask).visibility = if (ui?.extra == "1") View.VISIBLE else View.INVISIBLE
        } else {
            // 隐藏超Like显示
            v.findViewById<ImageView>(ViewIds.superLikeIcon).visibility = View.INVISIBLE
            v.findViewById<ImageView>(ViewIds.superLikeMask).visibility = View.INVISIBLE
        }

        // System users, own messages and targets with cached orders are never masked.
        if (
            isSystemUser(data.senderUserId)
            || data.messageDirection == Message.MessageDirection.SEND
            || !OrderCache.getUserOrders(data.targetId).isNullOrEmpty()
        ) {
            v.findViewById<TextView>(ViewIds.rc_masking).isVisible = false
            // Rows are recycled, so every branch must reset the width and mask visibility.
            v.findViewById<ProviderContainerView>(ViewIds.rc_content).minimumWidth = 0
        } else {
            val permission = UserService.getStrictMessagePermission()
            val targetDetail = UserDetailRepository.getUserDetail(data.senderUserId)
            // Certified users pass on a mutual like in either form, for example is_like_me "1"
            // with is_super_liked "1".
            val isPass = permission.canProceed()
                    || (
                    UserService.isCertified()
                            && targetDetail != null
                            && (targetDetail.is_like_me == "1" || targetDetail.is_super_like_me == "1")
                            && (targetDetail.is_liked == "1" || targetDetail.is_super_liked == "1"))

            if (isPass) {
                v.findViewById<TextView>(ViewIds.rc_masking).isVisible = false
                v.findViewById<ProviderContainerView>(ViewIds.rc_content).minimumWidth = 0
            } else {
                v.findViewById<TextView>(ViewIds.rc_masking).isVisible = true
                v.findViewById<ProviderContainerView>(ViewIds.rc_content).minimumWidth = dpToPx(200).toInt()
            }

            // The permission is captured at bind time. A hidden mask gets no clicks.
            v.findViewById<TextView>(ViewIds.rc_masking).setOnClickListener {
                permission.handle(v.context, 3, data.targetId)
            }
        }
    }

}
