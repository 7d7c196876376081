package com.torririx.base

import com.adgvcxz.AFViewModel
import com.adgvcxz.IModel

/** The view model of a screen whose state is one model (LoginState, FilterState, ...). */
abstract class BaseViewModel<M : IModel> : AFViewModel<M>()
