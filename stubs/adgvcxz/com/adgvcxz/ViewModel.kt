// Stand-in for the com.adgvcxz ViewModel library (not served by any registry here), written from
// the project's callers: an event sent to `action` becomes mutations (`mutate`), which `reduce`
// folds into the model; `model` publishes each new model, `currentModel()` the latest one.
package com.adgvcxz

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** Something a view sends to a view model. */
interface IEvent

/** One change of a model, made from an event. */
interface IMutation

/** The state a view model holds. */
interface IModel

abstract class IViewModel<M : IModel> {

    private val events: Subject<IEvent> = PublishSubject.create<IEvent>().toSerialized()

    /** Reading it starts the model's stream, so no event is lost before a view subscribes. */
    val action: Subject<IEvent>
        get() {
            model
            return events
        }

    abstract val model: Observable<M>

    protected val eventStream: Observable<IEvent> get() = events

    open fun transformEvent(event: Observable<IEvent>): Observable<IEvent> = event

    open fun mutate(event: IEvent): Observable<IMutation> = Observable.empty()

    open fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = mutation

    open fun reduce(model: M, mutation: IMutation): M = model
}

abstract class AFViewModel<M : IModel> : IViewModel<M>() {

    abstract val initModel: M

    @Volatile
    private var current: M? = null

    fun currentModel(): M = current ?: initModel

    /**
     * Hot from its first use: the model is folded on the thread the mutation arrives on (so
     * currentModel() is up to date right after action.onNext), then handed to views on the main
     * thread; a late subscriber gets the latest model.
     */
    override val model: Observable<M> by lazy {
        transformMutation(transformEvent(eventStream).flatMap { mutate(it) })
            .scan(initModel) { model, mutation -> reduce(model, mutation) }
            .doOnNext { current = it }
            .observeOn(AndroidSchedulers.mainThread())
            .replay(1)
            .autoConnect(0)
    }
}
