/*
 * Checks that the chat client gets a base context only once isPrivacyAccepted is set, and that a
 * text sent by one signed-in user reaches another through the Backend server. Users sign in by
 * email and are then awaited until both UserService and the chat client agree on who is signed in.
 */
package com.ixbeno.utils.rong

import com.ixbeno.Backend
import com.ixbeno.UserService
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.request.login.EmailLoginRequest
import io.rong.imkit.RongContext
import io.rong.imlib.RongIMClient
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat: it starts only once the privacy agreement is accepted, and carries messages. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once for the whole class, before any test runs.
            Backend.start()
        }
    }

    private fun signIn(email: String) {
        // subscribe() starts the request; idleUntil then waits until the cached user has this
        // email and the chat client's current user id matches it, so both login and chat
        // connection are done.
        EmailLoginRequest(RuntimeEnvironment.getApplication(), email, "secret12", "0").request().subscribe()
        Backend.idleUntil { UserService.getUser()?.let { it.email == email && it.user_id == RongIMClient.getInstance().currentUserId } == true }
    }

    @Test
    fun theChatStartsAfterThePrivacyAgreementAndATextReachesTheOtherUser() {
        // The application started without the agreement: no chat yet.
        assertNull(RongContext.getInstance().baseContext)
        // Setting the flag is what starts the chat; the base context was null just before.
        isPrivacyAccepted = true
        assertNotNull(RongContext.getInstance().baseContext)

        val ann = Backend.newUser(type = "d", name = "Ann")
        val bea = Backend.newUser(type = "b", name = "Bea")
        signIn(ann.email)
        IMMessage.sendMessage2(bea.id, TextMessage.obtain("Hello Bea"), "Hello Bea")
        // Waits until the server has stored a message addressed to Bea.
        Backend.idleUntil { Backend.server.state.messages.any { it.targetId == bea.id } }

        UserService.logout()
        signIn(bea.email)
        // After switching accounts, the pull fetches what the server holds for Bea; exactly one
        // message from Ann must arrive.
        RongIMClient.getInstance().pullNow()
        Backend.idleUntil { RongIMClient.getInstance().getMessages(ann.id).isNotEmpty() }
        assertEquals("Hello Bea", (RongIMClient.getInstance().getMessages(ann.id).single().content as TextMessage).content)
    }
}
