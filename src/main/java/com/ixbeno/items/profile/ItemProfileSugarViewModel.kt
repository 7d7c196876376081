package com.ixbeno.items.profile

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.SetData
import com.ixbeno.content.response.UserDetail
import com.ixbeno.utils.SugarSentEvent
import io.reactivex.Observable

/** The sugars a profile's user got (or sent): [count] in all, and whether it grew lately. */
class ProfileSugarModel(val userId: String, var lastThreeDays: Boolean, var count: Int) : IModel

/** How many of one sugar kind. */
class SugarCountModel(val sugarId: String, val count: Int) : IModel

class SugarCountViewModel(sugarId: String, count: Int) : RecyclerItemViewModel<SugarCountModel>() {
    override val initModel = SugarCountModel(sugarId, count)
}

/** The sugar kinds of the row; a sugar sent to the user (SugarSentEvent) counts one more. */
class SugarCountListViewModel(pairs: List<Pair<String, String>>) : RecyclerViewModel() {

    override val initModel = RecyclerModel(pairs.map { SugarCountViewModel(it.first, it.second.toIntOrNull() ?: 0) })

    override fun mutate(event: IEvent): Observable<IMutation> {
        if (event !is SugarSentEvent) return super.mutate(event)
        val rows = currentModel().items.filterIsInstance<SugarCountViewModel>().map { it.currentModel() }
        val sent = rows.firstOrNull { it.sugarId == event.sugar.sugar_id }
        val counts = if (sent == null) rows + SugarCountModel(event.sugar.sugar_id, 1)
        else rows.map { if (it === sent) SugarCountModel(it.sugarId, it.count + 1) else it }
        return Observable.just(SetData(counts.map { SugarCountViewModel(it.sugarId, it.count) }))
    }
}

/** A profile's sugars row; [sugarPairs] picks the (sugar id, count) pairs of the detail. */
abstract class ItemProfileSugarViewModel(detail: UserDetail) : RecyclerItemViewModel<ProfileSugarModel>() {

    abstract fun sugarPairs(detail: UserDetail): List<Pair<String, String>>

    // Lazy, as the subclass that gives sugarPairs is not built yet while this constructor runs.
    private val sugars by lazy { SugarCountListViewModel(sugarPairs(detail)) }

    fun listViewModel(): RecyclerViewModel = sugars
}
