/*
 * RxJava predicate that passes only holders whose enabled flag is true.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.FlagHolder

import io.reactivex.functions.Predicate

object EnabledFilter : Predicate<FlagHolder> {
    override fun test(it: FlagHolder): Boolean = it.enabled
}
