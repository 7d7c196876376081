/*
 * Contract for list requests: the item class, reading an item's sort mark, and setting the last
 * mark.
 */
package com.ixbeno.content

interface IListRequestModel<T : Any> {
    fun responseItem(): Class<T>
    fun lastMark(data: T): String?
    fun setLast_info_sort_mark(mark: String)
}
