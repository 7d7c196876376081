/*
 * Item view model for a tap-it card. It merges app-wide EventBus SetDx and ChangeCover events into
 * its own mutation stream, and reduce applies them only when their userId matches this card.
 */
package com.ixbeno.items.tapit

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.items.tapit.ItemTapItModel as TapItModel
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.RxUtils
import com.ixbeno.utils.SetDx
import io.reactivex.Observable

class ItemTapItViewModel(override val initModel: TapItModel): RecyclerItemViewModel<TapItModel>() {

    override fun mutate(event: IEvent): Observable<IMutation> {
        // A ChangeCover event is passed straight through as its own mutation, and other events go
        // to the base class.
        if (event is ChangeCover) {
            return RxUtils.just(event)
        }

        return super.mutate(event)
    }

    override fun reduce(model: TapItModel, mutation: IMutation): TapItModel {
        if (mutation is SetDx) {
            if (mutation.userId == this.currentModel().userId) {
                model.dx = mutation.dx
            }
        }else if (mutation is ChangeCover) {
            if (mutation.userId == this.currentModel().userId) {
                model.cover = mutation.cover
                // indexOf gives -1 when the cover is not in images; for example, a cover equal to
                // images[2] gives 2.
                model.currentIndex = this.currentModel().images.indexOf(mutation.cover)
            }
        }
        super.reduce(model, mutation)
        return model
    }

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        super.transformMutation(mutation)
        return Observable.merge(mutation, EventBus.toObservable(SetDx::class.java),
                EventBus.toObservable(ChangeCover::class.java))
    }
}
