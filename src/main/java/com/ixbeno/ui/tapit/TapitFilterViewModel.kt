/*
 * Holds the filter screen's state. The model starts from the per-user cached TapitFilter, slider
 * events pass through mutate unchanged, and reduce copies their values into the model.
 * SetAddressValue events from the EventBus are merged into the same stream.
 */
package com.ixbeno.ui.tapit

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.torririx.base.BaseViewModel
import com.torririx.base.util.ex.EventBus
import com.ixbeno.UserService
import com.ixbeno.utils.AgeChangeMutation
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.DistanceChangeMutation
import com.ixbeno.utils.DistanceEvent
import com.ixbeno.utils.SetAddressValue
import io.reactivex.Observable

class TapitFilterViewModel() : BaseViewModel<TapitFilter>() {

    override val initModel: TapitFilter

    init {
        val cacheKey = CacheKey.forUser(UserService.getUser()?.user_id)
        initModel = cacheKey.read<TapitFilter>() ?: TapitFilter()
    }

    /**
     * SetAddressValue matches no branch in reduce, so only super.reduce handles it.
     */
    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        return Observable.merge(
            EventBus.toObservable(SetAddressValue::class.java),
            mutation
        )
    }

    /** The screen's actions are the changes themselves. */
    override fun mutate(event: IEvent): Observable<IMutation> = if (event is IMutation) Observable.just(event) else super.mutate(event)

    /**
     * The model is changed in place and the same instance is returned, whatever super.reduce
     * returns.
     */
    override fun reduce(model: TapitFilter, mutation: IMutation): TapitFilter {

        when (mutation) {
            is DistanceChangeMutation -> {
                model.minAge = mutation.value
            }

            is AgeChangeMutation -> {
                model.maxAge = mutation.value
            }

            is DistanceEvent -> {
                model.distance = mutation.value
            }
        }
        super.reduce(model, mutation)
        return model
    }
}
