/*
 * Holds the filter state as a FilterState built once at construction, plus a recycler model of hot
 * cities. The start state comes from the user's cached filter. If a location fetched by
 * FindFragment is pending, the user's own country, state and city may replace it, depending on how
 * many users each level has. Mutations come both from the screen's own events and from
 * SetAddressValue posts on EventBus, and reduce applies each one to the model in place.
 */
package com.ixbeno.ui.find

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.BaseViewModel
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.just
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.content.request.GetFilterLocation
import com.ixbeno.content.request.GetHotCityInfo
import com.ixbeno.content.response.FilterLocation
import com.ixbeno.content.response.HotCountry
import com.ixbeno.items.find.filter.ItemFilterLocationViewModel
import com.ixbeno.ui.base.BaseRecyclerViewModel
import com.ixbeno.utils.MaxAgeChangeMutation
import com.ixbeno.utils.MinAgeChangeMutation
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.DistanceChangeMutation
import com.ixbeno.utils.DistanceEvent
import com.ixbeno.utils.FilterContact
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetOnline
import com.ixbeno.utils.Translator
import io.reactivex.Observable

class FindViewModel : BaseViewModel<FilterState>() {

    private val state: FilterState
    val listViewModel: BaseRecyclerViewModel<HotCountry>

    init {
        val filterModel = CacheKey.filterCache(UserService.getUser()?.user_id).read<SudyFilterModel>()
                ?: SudyFilterModel()
        val filterLocationModel = GetFilterLocation().cache.read<FilterLocation>()
        val user = UserService.getUser()
        // The override needs a logged-in user, a cached location, the GetLocation flag still at 1,
        // and a country count not flagged by Translator.isUnset. Otherwise the saved filter is
        // used as is.
        if (user != null && filterLocationModel != null && UserService.getPrefs()?.getInt2("GetLocation", 2) == 1 && !Translator.isUnset(filterLocationModel.user_count_country)) {
            // The fetched location is applied to the filter only once
            val editor = UserService.getPrefs()?.edit()
            // Resetting the flag to 2 makes the override one-shot, since both later constructions
            // and FindFragment's binding look for 1.
            editor?.putInt("GetLocation", 2)
            editor?.apply()
            // This picks the narrowest level with at least 100 users, and a count that fails to
            // parse counts as 0. City "150" keeps country, state and city; city "40" with state
            // "120" keeps country and state but clears city. These three branches omit the contact
            // argument, so FilterState's default applies instead of the saved contact.
            when {
                (filterLocationModel.user_count_city.toIntOrNull() ?: 0) >= 100 -> state = FilterState(filterModel.online, user.country, user.state, user.city, filterModel.minAge, filterModel.maxAge, filterModel.distance)
                (filterLocationModel.user_count_state.toIntOrNull() ?: 0) >= 100 -> state = FilterState(filterModel.online, user.country, user.state, "", filterModel.minAge, filterModel.maxAge, filterModel.distance)
                (filterLocationModel.user_count_country.toIntOrNull() ?: 0) >= 100 -> state = FilterState(filterModel.online, user.country, "", "", filterModel.minAge, filterModel.maxAge, filterModel.distance)
                else -> state = FilterState(filterModel.online, filterModel.country, filterModel.state, filterModel.city, filterModel.minAge, filterModel.maxAge, filterModel.distance,
                        filterModel.contact == "1")
            }
        } else {
            state = FilterState(filterModel.online, filterModel.country, filterModel.state, filterModel.city, filterModel.minAge, filterModel.maxAge, filterModel.distance,
                    filterModel.contact == "1")
        }

        listViewModel = object : BaseRecyclerViewModel<HotCountry>() {

            private val cityRequest = HotCityRequest(GetHotCityInfo())
            // The initial items come from the cities HotCityRequest already holds. Each is marked
            // selected when its city_name equals the saved filter city, not the possibly
            // overridden state city.
            private val items = RecyclerModel(cityRequest.hotCities.map { ItemFilterLocationViewModel(it, filterModel.city == it.city_name) }, false)

            override fun requestList(refresh: Boolean): Observable<List<HotCountry>> {
                return cityRequest.requestList(refresh)
            }

            override val initModel: RecyclerModel get() {
                return items
            }

            override fun toItemViewModel(index: Int, model: HotCountry): Observable<RecyclerItemViewModel<out IModel>> {
                // Items from later requests follow the same selection rule as the initial ones.
                return ItemFilterLocationViewModel(model, filterModel.city == model.city_name).just()
            }
        }
    }

    /** The screen's events are the filter's changes themselves. */
    override fun mutate(event: IEvent): Observable<IMutation> = if (event is IMutation) Observable.just(event) else Observable.empty()

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // Merging the EventBus stream lets an address chosen outside this model reach reduce as a
        // SetAddressValue mutation, alongside the screen's own mutations.
        return Observable.merge(EventBus.toObservable(SetAddressValue::class.java), mutation)
    }

    override val initModel: FilterState get() {
        return state
    }

    override fun reduce(model: FilterState, mutation: IMutation): FilterState {
        when (mutation) {
            is SetOnline -> model.online = mutation.online
            is DistanceChangeMutation -> model.distance = mutation.value
            is MinAgeChangeMutation -> model.minAge = mutation.value
            is MaxAgeChangeMutation -> model.maxAge = mutation.value
            is DistanceEvent -> model.distanceE = mutation.value
            is SetAddressValue -> {
                // At any level, the localized "all" entry is stored as an empty string, the same
                // value the location override uses for a cleared state or city.
                if (mutation.value.country == ResourceUtils.getString(R.string.all)) {
                    model.country = ""
                } else {
                    model.country = mutation.value.country
                }
                if (mutation.value.state == ResourceUtils.getString(R.string.all)) {
                    model.state = ""
                } else {
                    model.state = mutation.value.state
                }
                if (mutation.value.city == ResourceUtils.getString(R.string.all)) {
                    model.city = ""
                } else {
                    model.city = mutation.value.city
                }

            }
            is FilterContact -> model.contact = mutation.isFilter
        }
        // The model is changed in place and that same instance is returned; the result of
        // super.reduce is not used.
        super.reduce(model, mutation)
        return model
    }
}
