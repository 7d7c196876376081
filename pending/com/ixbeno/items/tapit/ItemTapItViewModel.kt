package com.ixbeno.items.tapit

import com.adgvcxz.f_2
import com.adgvcxz.i_2
import com.adgvcxz.recyclerviewmodel.h_2
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.RxUtils
import com.ixbeno.utils.SetDx
import io.reactivex.Observable

/**
 * Item view model that also listens for SetDx and ChangeCover posted on EventBus.
 */
class ItemTapItViewModel(initModel: TapItModel): h_2<TapItModel>() {

    private val model = initModel

    override fun i() = model

    override fun c(event: f_2): Observable<i_2> {
        // ChangeCover events pass straight through as mutations. Other events go to the base
        // class.
        if (event is ChangeCover) {
            return RxUtils.just(event)
        }

        return super.c(event)
    }

    override fun d(model: TapItModel, mutation: i_2): TapItModel {
        if (mutation is SetDx) {
            // The bus stream reaches every item, so only the mutation for this user is applied.
            if (mutation.userId == this.h().userId) {
                model.dx = mutation.dx
            }
        }else if (mutation is ChangeCover) {
            if (mutation.userId == this.h().userId) {
                model.cover = mutation.cover
                // indexOf gives -1 when the cover is not in images.
                model.currentIndex = this.h().images.indexOf(mutation.cover)
            }
        }
        super.d(model, mutation)
        return model
    }

    override fun f(mutation: Observable<i_2>): Observable<i_2> {
        super.f(mutation)
        // Merges bus events into this item's mutation stream.
        return Observable.merge(mutation, EventBus.toObservable(SetDx::class.java),
                EventBus.toObservable(ChangeCover::class.java))
    }
}
