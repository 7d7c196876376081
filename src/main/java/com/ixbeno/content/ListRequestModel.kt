package com.ixbeno.content

/**
 * A request model whose reply is a list of [T]: it carries the page wanted (page, or the mark of
 * the last item already shown).
 */
abstract class ListRequestModel<T : Any> : RequestModel<BaseContent>(), IListRequestModel<T> {

    var page: String = "1"

    @JvmField
    var last_info_sort_mark: String = ""

    override fun setLast_info_sort_mark(mark: String) {
        last_info_sort_mark = mark
    }

    override fun response(): Class<BaseContent> = BaseContent::class.java
}
