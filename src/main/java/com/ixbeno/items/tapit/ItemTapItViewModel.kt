package com.ixbeno.items.tapit

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2
import com.ixbeno.items.tapit.ItemTapItModel as TapItModel
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.RxUtils
import com.ixbeno.utils.SetDx
import io.reactivex.Observable

/**
 * Item view model that also listens for SetDx and ChangeCover posted on EventBus.
 */
class ItemTapItViewModel(override val initModel: TapItModel): h_2<TapItModel>() {

    override fun mutate(event: f_2): Observable<i_2> {
        // ChangeCover events pass straight through as mutations. Other events go to the base
        // class.
        if (event is ChangeCover) {
            return RxUtils.just(event)
        }

        return super.mutate(event)
    }

    override fun reduce(model: TapItModel, mutation: i_2): TapItModel {
        if (mutation is SetDx) {
            // The bus stream reaches every item, so only the mutation for this user is applied.
            if (mutation.userId == this.currentModel().userId) {
                model.dx = mutation.dx
            }
        }else if (mutation is ChangeCover) {
            if (mutation.userId == this.currentModel().userId) {
                model.cover = mutation.cover
                // indexOf gives -1 when the cover is not in images.
                model.currentIndex = this.currentModel().images.indexOf(mutation.cover)
            }
        }
        super.reduce(model, mutation)
        return model
    }

    override fun transformMutation(mutation: Observable<i_2>): Observable<i_2> {
        super.transformMutation(mutation)
        // Merges bus events into this item's mutation stream.
        return Observable.merge(mutation, EventBus.toObservable(SetDx::class.java),
                EventBus.toObservable(ChangeCover::class.java))
    }
}
