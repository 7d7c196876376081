package com.ixbeno.utils.enums

/**
 * How a request shows its errors (BaseRequest.error) and how a list request pages (listType).
 */
object BuildType {
    const val catchNotShowError = 1
    const val catchShowError = 2

    /** Errors are shown to the user, then passed on. */
    fun normal() = 0

    /** Errors are passed on without being shown. */
    fun silent() = 1

    /** The caller shows errors in its own way. */
    fun custom() = 2

    /** The request itself shows its errors. */
    fun errorValue() = 3

    /** The list pages by the id of its last item (`last`) instead of page numbers. */
    fun listValue() = 1
}
