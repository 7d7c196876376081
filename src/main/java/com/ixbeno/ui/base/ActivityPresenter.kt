package com.ixbeno.ui.base

import com.adgvcxz.IModel

/** The model of a screen that holds no state of its own. */
class ActivityPresenter : IModel
