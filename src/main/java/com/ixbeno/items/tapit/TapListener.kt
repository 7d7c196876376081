package com.ixbeno.items.tapit

/** A tapped thumbnail of a card becomes that card's big photo. */
internal class TapListener(private val viewModel: ItemTapItViewModel) : (String) -> Unit {
    override fun invoke(image: String) {
        viewModel.action.onNext(ChangeCover(viewModel.currentModel().userId, image))
    }
}
