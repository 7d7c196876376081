package com.ixbeno.ui.common

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.SetData
import com.ixbeno.items.address.ItemAddressViewModel
import com.torririx.base.item.ItemViewModel
import com.ixbeno.utils.AddressManager
import com.ixbeno.utils.SetAddressValue
import com.ixbeno.utils.SetCity
import com.ixbeno.utils.SetCountryAction
import com.ixbeno.utils.SetStateAction
import com.ixbeno.utils.SudyAddress
import com.sudy.cougar.R
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import io.reactivex.Observable

/** The picker: the index letters of the list shown and which list it is (0 countries, 1 states, 2 cities). */
class ChooseAddressAction(var letters: List<String> = emptyList(), var current: Int = 0) : IModel

/**
 * Country, then state, then city. A pick with nothing below it ends the choice: the address is
 * posted (SetAddressValue) to the screen that asked. In filter mode each list starts with "All",
 * which ends the choice at that level.
 */
class ChooseAddressViewModel(private val filter: Boolean) : AFViewModel<ChooseAddressAction>() {

    val countryViewModel = RecyclerViewModel()
    val stateViewModel = RecyclerViewModel()
    val cityViewModel = RecyclerViewModel()

    private var country = ""
    private var state = ""

    override val initModel = ChooseAddressAction(show(countryViewModel, AddressManager.countries()))

    private class Shown(val page: Int, val letters: List<String>) : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        is SetCountryAction -> {
            country = event.country
            state = ""
            next(1, stateViewModel, AddressManager.states(country), SudyAddress(country, "", ""))
        }
        is SetStateAction -> {
            state = event.state
            next(2, cityViewModel, AddressManager.cities(country, state), SudyAddress(country, state, ""))
        }
        is SetCity -> done(SudyAddress(country, state, event.city))
        else -> super.mutate(event)
    }

    private fun next(page: Int, list: RecyclerViewModel, names: List<String>, picked: SudyAddress): Observable<IMutation> =
        if (names.isEmpty() || (country == R.string.all.string || state == R.string.all.string)) done(picked)
        else Observable.just(Shown(page, show(list, names)))

    private fun done(address: SudyAddress): Observable<IMutation> {
        SetAddressValue(address).post()
        return Observable.empty()
    }

    /** Puts the names in the list under their first letters ("All" first in filter mode); answers the letters. */
    private fun show(list: RecyclerViewModel, names: List<String>): List<String> {
        val groups = names.sorted().groupBy { it.take(1).uppercase() }
        val rows = mutableListOf<RecyclerItemViewModel<out IModel>>()
        if (filter) rows.add(ItemAddressViewModel(R.string.all.string))
        groups.forEach { (letter, group) ->
            rows.add(ItemViewModel(letter))
            group.mapTo(rows) { ItemAddressViewModel(it) }
        }
        list.action.onNext(SetData(rows))
        return groups.keys.toList()
    }

    override fun reduce(model: ChooseAddressAction, mutation: IMutation): ChooseAddressAction {
        if (mutation is Shown) {
            model.current = mutation.page
            model.letters = mutation.letters
        }
        return model
    }
}
