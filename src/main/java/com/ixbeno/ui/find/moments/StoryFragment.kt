/*
 * Feeds BaseListFragment from a GetUserStories list request and turns each Story into a private
 * item view model holding an ItemStoryModel, which StoryItemView binds to the item_story layout. A
 * DeleteStory bus event is mapped to Refresh and merged into the list's events, so the whole list
 * is requested again rather than one row being removed. The post button is wired in initView.
 */
package com.ixbeno.ui.find.moments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.sudy.cougar.R
import com.torririx.base.util.ex.toObservable
import com.ixbeno.content.request.GetUserStories
import com.ixbeno.content.response.Story
import com.ixbeno.items.story.ItemStoryModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.ui.story.PlayStoryActivity
import com.ixbeno.ui.story.RecordStoryActivity
import com.ixbeno.utils.DeleteStory
import com.ixbeno.utils.ex.load
import io.reactivex.Observable

/**
 * The stories page of the moments tab: everyone's stories, newest first, three a row; a tap plays
 * one, and the post button makes a new one.
 */
class StoryFragment : BaseListFragment<Story>() {

    /**
     * A custom layout, so it has to contain the postStory view that initView looks up.
     */
    override val layoutId = R.layout.fragment_story

    // No user named: the stories of all users.
    override fun createRequest(): BaseRequest2<Story> = BaseListRequest(GetUserStories(""))

    override fun createLayoutManager() = GridLayoutManager(requireContext(), 3)

    /**
     * One row per story; position is not used.
     */
    override fun createItemViewModel(position: Int, model: Story): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(StoryItemViewModel(ItemStoryModel(model)))

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> = StoryItemView()

    // A deleted story leaves the page.
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> =
        Observable.merge(event, DeleteStory::class.java.toObservable().map { Refresh })

    override fun getNoDataTextRes() = R.string.no_stories_yet

    /**
     * The recorder is given the fragment's disposables, so its work is tied to this fragment's
     * subscriptions.
     */
    override fun initView(layout: View) {
        layout.findViewById<View>(R.id.postStory).setOnClickListener {
            RecordStoryActivity.start(requireActivity(), disposables)
        }
    }

    /**
     * Holds just its initial ItemStoryModel and has no mutations of its own, so a row's state
     * stays as it was created.
     */
    private class StoryItemViewModel(override val initModel: ItemStoryModel) : RecyclerItemViewModel<ItemStoryModel>()

    /** A story: its cover and its author's name. */
    private class StoryItemView : IDefaultView<StoryItemViewModel> {
        override val layoutId = R.layout.item_story

        /**
         * Views are looked up again and the click listener is replaced on each bind, so a recycled
         * holder shows and plays the story now bound to it.
         */
        override fun bind(viewHolder: ItemViewHolder, viewModel: StoryItemViewModel, position: Int) {
            val story = viewModel.currentModel()
            val cover = viewHolder.itemView.findViewById<ImageView>(R.id.cover)
            cover.load(story.imageUrl)
            viewHolder.itemView.findViewById<TextView>(R.id.text).text = story.username
            // The cover is passed along to the player, and its context is cast to Activity, so the
            // list has to live in an activity context.
            viewHolder.itemView.setOnClickListener { PlayStoryActivity.start(cover.context as android.app.Activity, story, cover) }
        }
    }
}
