/*
 * Drives the request classes against the shared replacement server. It covers sign-in replies and
 * errors, the page and sort mark a list request sends, and the cached reply when the server cannot
 * be reached. Each test creates its own account and idles the main looper after subscribing, so
 * answers have arrived before the asserts.
 */
package com.ixbeno.network

import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.content.request.GetMomentsList
import com.ixbeno.content.response.User
import com.ixbeno.network.request.account.StateInfoRequest
import com.ixbeno.network.request.login.EmailLoginRequest
import com.ixbeno.network.request.moments.UserMomentsListRequest
import com.sudy.cougar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The request layer against the replacement server: replies, error codes, paging, the cache. */
@RunWith(RobolectricTestRunner::class)
class RequestTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Backend.start()
        }
    }

    /**
     * A getter, so each use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun signInAnswersTheUserAndAWrongPasswordTheServersError() {
        val account = Backend.newUser(name = "Ann")
        var user: User? = null
        // "secret12" is the password newUser gives the account by default.
        EmailLoginRequest(context, account.email, "secret12", "0").request().subscribe { user = it }
        Backend.idle()
        assertEquals(account.id, user!!.user_id)
        // A successful sign-in also stores the user where UserService reads it.
        assertEquals(account.id, UserService.getUser()!!.user_id)

        var error: Throwable? = null
        EmailLoginRequest(context, account.email, "wrong", "0").request().subscribe({}, { error = it })
        Backend.idle()
        // The server's error reaches the subscriber as an ApiThrowable whose message is the string
        // resource for that code.
        assertEquals("50002", (error as ApiThrowable).code)
        assertEquals(context.getString(R.string.err_50002), error!!.message)
    }

    @Test
    fun aListRequestSendsThePageAndMarkOfWhatItHasShown() {
        EmailLoginRequest(context, Backend.newUser().email, "secret12", "0").request().subscribe()
        Backend.idle()
        val request = UserMomentsListRequest("10000")
        // requestList(true) sends page "1" with an empty mark; after last is set to "m42",
        // requestList(false) sends that mark.
        request.requestList(true).subscribe({}, {})
        request.last = "m42"
        request.requestList(false).subscribe({}, {})
        Backend.idle()
        // The server keeps every test's requests in received, so only the two most recent
        // moments-list calls are compared.
        val sent = Backend.server.received.filter { it["api_name"].asString == GetMomentsList.user("x").api_name }.takeLast(2)
        assertEquals("1", sent[0]["page"].asString)
        assertEquals("", sent[0]["last_info_sort_mark"].asString)
        assertEquals("m42", sent[1]["last_info_sort_mark"].asString)
    }

    @Test
    fun theLastReplyIsReadFromTheCacheWhenTheServerIsDown() {
        val account = Backend.newUser()
        // Gives the account's state a value that the cached reply is later checked against.
        account.state.addProperty("super_like_count", "7")
        EmailLoginRequest(context, account.email, "secret12", "0").request().subscribe()
        StateInfoRequest().request().subscribe()
        Backend.idle()

        val address = System.getProperty("api_url")
        // Points the API at an address the server does not answer, so the next request fails; the
        // finally block restores the address for later tests.
        System.setProperty("api_url", "http://127.0.0.1:9/none")
        try {
            var error: Throwable? = null
            StateInfoRequest().request().subscribe({}, { error = it })
            Backend.idle()
            // An unreachable server surfaces here as code "404".
            assertEquals("404", (error as ApiThrowable).code)
            assertNotNull(StateInfoRequest().readFromCache())
            // The cache still holds the reply fetched before the address changed, with the "7" set
            // above.
            assertEquals("7", StateInfoRequest().readFromCache()!!.super_like_count)
        } finally {
            System.setProperty("api_url", address)
        }
    }
}
