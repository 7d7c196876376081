/*
 * Holds a played story as its model; a ToggleEvent becomes the private Toggled mutation, and every
 * other event produces nothing.
 */
package com.ixbeno.ui.story

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.ixbeno.items.story.ItemStoryModel
import com.ixbeno.utils.ToggleEvent
import io.reactivex.Observable

/** The played story; ToggleEvent flips its like on this screen. */
class StoryViewModel(story: ItemStoryModel) : AFViewModel<ItemStoryModel>() {

    override val initModel = story

    private object Toggled : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event == ToggleEvent) Observable.just(Toggled) else Observable.empty()

    override fun reduce(model: ItemStoryModel, mutation: IMutation): ItemStoryModel {
        // The like is flipped on the given model in place, and that same instance is returned.
        if (mutation == Toggled) model.isLike = !model.isLike
        return model
    }
}
