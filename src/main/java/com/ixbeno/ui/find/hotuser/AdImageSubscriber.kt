/*
 * Turns one ad into a list row only after its image has loaded, by wrapping a Glide preload in an
 * RxJava ObservableOnSubscribe. When the download succeeds, the emitter sends one ItemAdViewModel
 * and then completes. When it fails, the emitter only completes, so a concatenated stream simply
 * carries no ad row. The DATA disk cache strategy keeps the downloaded source bytes, so a later
 * cache-only lookup of the same URL can find them.
 */
package com.ixbeno.ui.find.hotuser

import android.graphics.drawable.Drawable
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.Glide
import com.ixbeno.content.response.AdModel
import com.ixbeno.items.find.ItemAdViewModel
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AdImageSubscriber(
    private val vm: HotUserListViewModel,
    private val model: AdModel
) : ObservableOnSubscribe<RecyclerItemViewModel<out IModel>> {
    override fun subscribe(emitter: ObservableEmitter<RecyclerItemViewModel<out IModel>>) {
        // The host view model supplies the Context, so it must still be attached when this runs.
        Glide.with(vm.requireContext())
            .load(model.ad_image).diskCacheStrategy(
                DiskCacheStrategy.DATA
            )
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    loadModel: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The row is emitted only here, after the image is ready, so it never shows up
                    // with a blank image.
                    emitter.onNext(ItemAdViewModel(model))
                    emitter.onComplete()
                    // Returning true tells Glide the event was handled, so the preload target is
                    // not notified further.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    loadModel: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure nothing is emitted, and the stream ends empty instead of
                    // erroring.
                    emitter.onComplete()
                    return true
                }
            })
            .preload()
    }
}
