/*
 * Builds the bindings of a tap-it card. Each add pairs one part of the model with the binder that
 * shows it on the card's view.
 */
package com.ixbeno.items.tapit

import android.view.View
import com.adgvcxz.ViewModelBuilder
import com.torririx.base.util.ex.add

/** Shows a card's model on its view, each part through its binder. */
internal class ImagesObserver(private val itemView: View, private val images: List<String>) : (ViewModelBuilder<ItemTapItModel>) -> Unit {
    override fun invoke(builder: ViewModelBuilder<ItemTapItModel>) = with(builder) {
        add({ cover }, { AvatarBinder(itemView)(this) })
        // The images list is the one given to this class, not the model's, and the counter shows
        // currentIndex against that list.
        add({ currentIndex }, { ImagesCountBinder(itemView, images)(this) })
        add({ name }, { UsernameBinder(itemView)(this) })
        // Base info and greeting are watched as one list, so a change to either one rebinds both.
        add({ listOf(baseInfo, greeting) }, { InfoBinder(itemView)(this) })
        add({ isVip }, { VipBinder(itemView)(this) })
        add({ verifyType }, { VerifyBinder(itemView)(this) })
        add({ isSuperLikedMe }, { SuperLikeVisibilityBinder(itemView)(this) })
        add({ gender }, { SuperLikeTextBinder(itemView)(this) })
        add({ dx }, { SwipeAlphaBinder(itemView)(this) })
    }
}
