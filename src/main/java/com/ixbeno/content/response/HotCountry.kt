/*
 * One entry of hot places, holding just a city name.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class HotCountry(var city_name: String = "") : BaseContent()
