package com.torririx.base.util.ex

import android.view.View
import com.adgvcxz.EventBuilder
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IViewModel
import com.adgvcxz.ViewModelBuilder
import com.adgvcxz.addTo
import com.adgvcxz.toBuilder
import com.adgvcxz.toEvents
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** Binds the model's values to views; the bindings live as long as [disposables]. */
fun <M : IModel> IViewModel<M>.toBind(disposables: CompositeDisposable, init: ViewModelBuilder<M>.() -> Unit) =
    toBuilder(init).addTo(disposables)

/** Binds views' events to this view model or to actions; they live as long as [disposables]. */
fun <M : IModel> IViewModel<M>.toEventBind(disposables: CompositeDisposable, init: EventBuilder.() -> Unit) =
    toEvents(init).addTo(disposables)

/** Each new value of [value] runs [behavior] on it. */
fun <M : IModel, T> ViewModelBuilder<M>.add(value: M.() -> T, behavior: T.() -> Unit) = add(value, behavior) { this }

/** Each new value of [value] that [values] lets through runs [behavior] on it. */
fun <M : IModel, T> ViewModelBuilder<M>.add(value: M.() -> T, behavior: T.() -> Unit, values: Observable<T>.() -> Observable<T>) {
    section<T> {
        filter(values)
        item {
            value(value)
            behavior { it.behavior() }
        }
    }
}

/** As [add], for a value and a behavior that take the model and the value as their argument. */
fun <M : IModel, T> ViewModelBuilder<M>.observeValue(value: (M) -> T, behavior: (T) -> Unit) = add({ value(this) }, { behavior(this) })

/** Each event of a view runs the action paired with it. */
fun <T, V : View> EventBuilder.addAction(observable: V.() -> Observable<T>, vararg list: Pair<V, () -> Any>) {
    section<T, V> {
        observable(observable)
        list.forEach { (widget, run) ->
            actionItem {
                view = widget
                action { run() }
            }
        }
    }
}

/** Each event of [widget] runs [action]. */
fun <T, V : View> EventBuilder.addAction(observable: V.() -> Observable<T>, widget: V, action: (T) -> Unit) {
    section<T, V> {
        observable(observable)
        actionItem {
            view = widget
            action(action)
        }
    }
}

/** Each event of [widget] becomes the view model's event made by [event]. */
fun <T, V : View> EventBuilder.add(observable: V.() -> Observable<T>, widget: V, event: T.() -> IEvent) {
    section<T, V> {
        observable(observable)
        item {
            view = widget
            event(event)
        }
    }
}

/** Each event of a view, as [observable] gives it, runs the action paired with that view. */
fun <T, V : View> EventBuilder.addEvents(observable: (V) -> Observable<T>, vararg list: Pair<V, () -> Any>) =
    addAction({ observable(this) }, *list)
