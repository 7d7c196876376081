package com.ixbeno.ui.base

import com.adgvcxz.AFViewModel

/** The view model of a screen that holds no state of its own. */
class ActivityViewModel : AFViewModel<ActivityPresenter>() {
    override val initModel = ActivityPresenter()
}
