// Stand-in for the com.adgvcxz ViewModel library: the DSL that binds a model's values to views
// (toBuilder) and views' events to a view model (toEvents).
package com.adgvcxz

import android.view.View
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ViewModelBuilder<M : IModel> {
    internal val sections = mutableListOf<ViewModelSection<M, *>>()

    fun <S> section(init: ViewModelSection<M, S>.() -> Unit) {
        sections.add(ViewModelSection<M, S>().apply(init))
    }
}

class ViewModelSection<M : IModel, S> {
    var filter: (Observable<S>.() -> Observable<S>)? = null
    internal val items = mutableListOf<ViewModelItem<M, S, S>>()

    fun filter(init: Observable<S>.() -> Observable<S>) {
        filter = init
    }

    fun item(init: ViewModelItem<M, S, S>.() -> Unit) {
        items.add(ViewModelItem<M, S, S>().apply(init))
    }

    internal fun bind(model: Observable<M>): List<Disposable> = items.map { item ->
        val values = model.map { item.value(it) }
        (filter?.invoke(values) ?: values).subscribe({ item.deliver(it) }, { it.printStackTrace() })
    }

    /** One value of the model (value) and what the view does with it (behavior). */
    class ViewModelItem<M, S, R> {
        internal lateinit var value: M.() -> S
        internal var behavior: (R) -> Unit = {}

        fun value(init: M.() -> S) {
            value = init
        }

        fun behavior(init: (R) -> Unit) {
            behavior = init
        }

        @Suppress("UNCHECKED_CAST")
        internal fun deliver(value: Any?) = behavior(value as R)
    }
}

fun <M : IModel> IViewModel<M>.toBuilder(init: ViewModelBuilder<M>.() -> Unit): List<Disposable> =
    ViewModelBuilder<M>().apply(init).sections.flatMap { it.bind(model) }

class EventBuilder {
    internal val sections = mutableListOf<EventSection<*, *>>()

    fun <S, V : View> section(init: EventSection<S, V>.() -> Unit) {
        sections.add(EventSection<S, V>().apply(init))
    }
}

class EventSection<T, V : View> {
    lateinit var observable: V.() -> Observable<T>
    internal val actions = mutableListOf<ActionItem<T, V>>()
    internal val items = mutableListOf<EventItem<T, V>>()

    fun observable(init: V.() -> Observable<T>) {
        observable = init
    }

    fun actionItem(init: ActionItem<T, V>.() -> Unit) {
        actions.add(ActionItem<T, V>().apply(init))
    }

    fun item(init: EventItem<T, V>.() -> Unit) {
        items.add(EventItem<T, V>().apply(init))
    }

    internal fun bind(viewModel: IViewModel<*>): List<Disposable> =
        actions.map { item -> item.view.observable().subscribe({ item.action(it) }, { it.printStackTrace() }) } +
            items.map { item -> item.view.observable().map { item.event(it) }.bindTo(viewModel.action) }
}

/** A view whose events run a plain action. */
class ActionItem<T, V : View> {
    lateinit var view: V
    internal var action: (T) -> Unit = {}

    fun action(init: (T) -> Unit) {
        action = init
    }
}

/** A view whose events become the view model's events. */
class EventItem<T, V : View> {
    lateinit var view: V
    internal lateinit var event: T.() -> IEvent

    fun event(init: T.() -> IEvent) {
        event = init
    }
}

fun <M : IModel> IViewModel<M>.toEvents(init: EventBuilder.() -> Unit): List<Disposable> =
    EventBuilder().apply(init).sections.flatMap { it.bind(this) }
