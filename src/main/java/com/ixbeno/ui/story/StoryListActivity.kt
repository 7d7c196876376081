/*
 * Shows one user's stories as a paged list. start() puts the user id in the "data" extra, and
 * createRequest() reads it back and wraps it in a list request. Each Story that comes back is
 * wrapped in a StoryItemViewModel and drawn by a StoryItemView. The row reads its story from the
 * view model's current model when it is bound, so the view holds no story of its own.
 */
package com.ixbeno.ui.story

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R
import com.ixbeno.content.request.GetUserStories
import com.ixbeno.content.response.Story
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.common.VideoPlayActivity
import com.ixbeno.utils.ex.GlideBuilder
import io.reactivex.Observable
import org.jetbrains.anko.startActivity

/** The stories one user posted, newest first; a tap plays the story's video. */
class StoryListActivity : BaseRequestListActivity<Story>() {

    companion object {
        /**
         * The id travels under the "data" key, which createRequest() reads back.
         */
        fun start(context: Context, userId: String) = context.startActivity<StoryListActivity>("data" to userId)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The action bar may be absent, hence the safe call; in that case no title is set.
        supportActionBar?.setTitle(R.string.story)
    }

    /**
     * A missing extra becomes an empty user id rather than null.
     */
    override fun createRequest(): BaseRequest2<Story> = BaseListRequest(GetUserStories(intent.getStringExtra("data") ?: ""))

    override fun createItemViewModel(position: Int, model: Story): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(StoryItemViewModel(model))

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = StoryItemView()

    private class StoryItemViewModel(story: Story) : RecyclerItemViewModel<StoryItemViewModel.Model>() {
        class Model(val story: Story) : IModel

        // The story is kept as it is, as the row's starting model.
        override val initModel = Model(story)
    }

    /** A story row: its cover and its text. */
    private class StoryItemView : IDefaultView<StoryItemViewModel> {
        override val layoutId = R.layout.item_story

        override fun bind(viewHolder: ItemViewHolder, viewModel: StoryItemViewModel, position: Int) {
            val story = viewModel.currentModel().story
            GlideBuilder(viewHolder.itemView.findViewById<ImageView>(R.id.cover), story.image_url).load()
            viewHolder.itemView.findViewById<TextView>(R.id.text).text = story.text
            // The click listener captures this row's story, so rebinding a recycled view replaces
            // it with the new story's URLs.
            viewHolder.itemView.setOnClickListener { VideoPlayActivity.start(it.context, story.video_url, story.image_url) }
        }
    }
}
