/*
 * Binds a profile voice clip row. The model's length, play state and play-when-ready flag drive
 * the duration label, the progress and animation widgets, and an automatic tap. Taps on the voice
 * layout go to play(), which stops or starts the shared VoicePlayerManager depending on the
 * current play state.
 */
package com.ixbeno.items.profile

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.utils.VoicePlayerManager
import kotlinx.android.synthetic.main.item_profile_voice.view.*

class ItemProfileVoiceView : IDefaultView<ProfileVoiceViewModel> {


    private val layoutRes = R.layout.item_profile_voice

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {

        // Runs once when the holder is created, not on every bind.
        view.soundView.setSpeed(2f)

        return super.initView(view, parent)
    }

    //xml布局
    override val layoutId: Int get() = layoutRes

    @SuppressLint("SetTextI18n")
    override fun bind(viewHolder: ItemViewHolder, viewModel: ProfileVoiceViewModel, position: Int) {

        val itemView = viewHolder.itemView
        viewModel.toEventBind(viewHolder.disposables) {
            addAction({ clicks() }, itemView.voiceLayout) { play(viewModel) }
        }

        viewModel.toBind(viewHolder.disposables) {
            add({ length }, DurationUpdater(itemView))
            add({ playState() }, ProgressUpdater(itemView))
            // A true flag simulates a tap, which calls play() through the click binding above.
            add({ playWhenReady() }, VoiceClickTrigger(itemView))
        }

    }

    private fun play(viewModel: ProfileVoiceViewModel) {
        // States 1 and 2 count as active (ProgressUpdater shows a spinner for 1 and animates for
        // any other unlisted value), so a tap stops playback; any other state plays the model's
        // url.
        if (viewModel.currentModel().playState() == 1 || viewModel.currentModel().playState() == 2) {
            VoicePlayerManager.stop()
        } else {
            VoicePlayerManager.play(viewModel.currentModel().url)
        }
    }
}
