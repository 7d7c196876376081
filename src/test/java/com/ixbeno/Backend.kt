package com.ixbeno

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer
import server.UserRecord

/**
 * The tests' link to the replacement server: started once, before the first application is
 * created, with the app's settings pointed at it. Requests run on the calling thread, so a test
 * only has to idle the main looper to see their answers.
 */
object Backend {

    val server: ReplacementServer by lazy {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ReplacementServer().start().also {
            System.setProperty("api_url", it.apiUrl)
            System.setProperty("rong.im.server", it.imUrl)
        }
    }

    /** Call from a @BeforeClass, so the app's start-up requests reach the server. */
    fun start() = server

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] (other threads, such as the chat client's, may answer). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /** A new account on the server with a unique e-mail. */
    fun newUser(type: String = "d", name: String = "Tester", password: String = "secret12"): UserRecord =
        server.state.addUser("user${System.nanoTime()}@mail.example", password, type, name)
}
