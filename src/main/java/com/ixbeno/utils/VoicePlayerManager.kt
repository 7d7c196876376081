/*
 * A singleton wraps one voice player and reports its state as integer codes on a serialized
 * subject. play() emits 1, the completed, paused and buffering callbacks emit 2, 3 and 4, and
 * stop() also emits 4.
 */
package com.ixbeno.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

object VoicePlayerManager : BaseVoicePlayer.Listener {

    // Emits playback state codes: 1 when playback starts, 4 when it is stopped
    val stateSubject: Subject<Int> = PublishSubject.create<Int>().toSerialized()
    private val player = BaseVoicePlayer()

    init {
        player.setListener(this)
    }

    override fun onCompleted() {
        stateSubject.onNext(2)
    }

    override fun onBuffering() {
        stateSubject.onNext(4)
    }

    override fun onPaused() {
        stateSubject.onNext(3)
    }

    val isPlaying: Boolean
        get() = player.isPlaying()

    /** The clip's progress in percent, checked every 200 ms from play() until it ends, then 0. */
    fun playProgress(): Observable<Int> = stateSubject.filter { it == 1 }.switchMap {
        // Each 1 restarts polling, with the first tick after 200 ms. A 0 is appended once
        // hasClip() turns false, and repeated values are dropped.
        Observable.interval(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .takeWhile { player.hasClip() }.map { player.progress() }.concatWith(Observable.just(0))
    }.distinctUntilChanged()

    fun play(url: String) {
        // Emitted before playback starts; the subject keeps no history, so only existing
        // subscribers see it.
        stateSubject.onNext(1)
        player.play(url)
    }

    fun stop() {
        player.stop()
        stateSubject.onNext(4)
    }

}
