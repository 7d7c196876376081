/*
 * Runnable singleton that posts ShowTrialDialogEvent whenever run, for delayed scheduling.
 */
package com.ixbeno.ui.register

import com.torririx.base.util.ex.post
import com.ixbeno.utils.ShowTrialDialogEvent

object DelayedTrialRunnable : Runnable {
    override fun run() {
        ShowTrialDialogEvent.post()
    }
}
