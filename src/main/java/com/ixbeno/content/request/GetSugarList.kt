/*
 * List request for the "get_sugar_list" call with no parameters; items are typed as Sugar and
 * lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Sugar

/**
 * The sugar (gift) catalogue.
 */
class GetSugarList : ListRequestModel<Sugar>() {

    override val api_name: String = "get_sugar_list"

    override fun responseItem(): Class<Sugar> = Sugar::class.java

    override fun lastMark(data: Sugar): String? = null
}
