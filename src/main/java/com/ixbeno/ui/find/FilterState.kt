package com.ixbeno.ui.find

import com.adgvcxz.IModel
import com.ixbeno.content.request.GetHotCityInfo
import com.ixbeno.content.response.HotCountry
import com.ixbeno.network.base.BaseListRequest

/**
 * The find filter being edited: last seen ([online] tag, "" any), place ("" any), age range,
 * distance in km (above 1000 no limit), and only users with contact info ([contact]).
 */
class FilterState(
    var online: String,
    var country: String,
    var state: String,
    var city: String,
    var minAge: Int,
    var maxAge: Int,
    var distance: Int,
    var contact: Boolean = false
) : IModel {
    /** The distance chosen by a distance event. */
    var distanceE = distance

    fun city() = city
}

/** The hot cities offered by the filter; [hotCities] are the ones kept from the last answer. */
class HotCityRequest(model: GetHotCityInfo) : BaseListRequest<HotCountry>(model) {
    val hotCities: List<HotCountry> get() = readListFromCache()
}
