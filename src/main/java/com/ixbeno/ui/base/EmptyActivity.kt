package com.ixbeno.ui.base

/** A screen with no view model state: only its layout and views. */
abstract class EmptyActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val viewModel = ActivityViewModel()
}
