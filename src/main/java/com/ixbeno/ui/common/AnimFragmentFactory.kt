/*
 * Singleton factory that builds a new AnimFragment on every call.
 */
package com.ixbeno.ui.common

import com.ixbeno.ui.base.AnimFragment

object AnimFragmentFactory : () -> AnimFragment {
    override fun invoke(): AnimFragment = AnimFragment()
}
