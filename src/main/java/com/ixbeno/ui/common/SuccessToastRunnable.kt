/*
 * Runnable that posts a ShowSuccessToast event carrying the localized success string each time it
 * runs.
 */
package com.ixbeno.ui.common

import com.torririx.base.util.ShowSuccessToast
import com.sudy.cougar.R
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils.getString as getStringRes

class SuccessToastRunnable : Runnable {
    override fun run() {
        EventBus.post(ShowSuccessToast(getStringRes(R.string.success)))
    }
}
