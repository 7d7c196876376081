package com.torririx.base.util.ex

import com.adgvcxz.AFViewModel
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import io.reactivex.disposables.CompositeDisposable

/** Each new model runs [binder] on it, as long as [disposables] lives. */
fun <M : IModel> AFViewModel<M>.bindModel(disposables: CompositeDisposable, binder: (M) -> Unit) =
    model.subscribe(binder, Throwable::printStackTrace).addTo(disposables)
