package com.ixbeno.ui.message

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.adgvcxz.addTo
import com.torririx.base.util.ex.toObservable
import com.ixbeno.utils.BecomeVip as BecomeVipEvent
import com.ixbeno.utils.MessageManager
import io.reactivex.disposables.CompositeDisposable
import io.rong.imkit.fragment.ConversationFragment

/**
 * Conversation screen that checks message permissions before text or voice input, and uses an
 * adapter that can mask received messages.
 */
class ConversationFragmentEx : ConversationFragment() {

    companion object {
        /**
         * Read when the adapter is created, so it must be set before the view is built. It is
         * cleared again in onDestroyView.
         */
        var sharedTargetId = ""
    }


    /**
     * Passed to the adapter too, so disposing it also ends the adapter's permission subscription.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }


    override fun onResolveAdapter(context: Context): MaskedMessageListAdapter {
        return MaskedMessageListAdapter(context, sharedTargetId, disposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Becoming VIP can change what is masked, so all rows are rebound.
        BecomeVipEvent::class.java.toObservable()
            .subscribe {
                messageAdapter.notifyDataSetChanged()
            }
            .addTo(disposables)

        return view!!
    }


    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        sharedTargetId = ""
    }


    /**
     * Text is sent only when the canSendText check allows chatting. Otherwise the permission
     * handler runs with code 3 for this target.
     */
    override fun onSendToggleClick(v: View, text: String) =
        MessageManager.checkPermission2(targetId) { it.canSendText }.let {
            if (it.canChat) {
                super.onSendToggleClick(v, text)
            } else {
                it.permission?.handle(requireContext(), 3, targetId)
                // Both branches must return Unit to match the expression-bodied override.
                Unit
            }
        }


    override fun onVoiceInputToggleTouch(v: View, event: MotionEvent) =
        MessageManager.checkPermission2(targetId) { it.canSendVoice }.let {
            if (it.canChat) {
                super.onVoiceInputToggleTouch(v, event)
            } else {
                // A single touch sends several events. Reacting only to ACTION_DOWN runs the
                // handler once per press.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    it.permission?.handle(requireContext(), 3, targetId)
                }
                Unit
            }

        }

}
