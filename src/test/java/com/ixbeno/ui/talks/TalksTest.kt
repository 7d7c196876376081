/*
 * Exercises the talks list on the moments tab and the screens it leads to: posting an answer, the
 * coin reward, liking, the answer detail and deleting it. Talks are put straight into the server's
 * state before the main screen opens, so the list loads them. Rows are found by their text among
 * the views the list has laid out. They are looked up again after each change, because the list
 * may rebind them.
 */
package com.ixbeno.ui.talks

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixbeno.Backend
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.find.moments.MomentsStoryFragment
import com.ixbeno.ui.setting.ScreensTest
import com.sudy.cougar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Talk

/** The talks page of the moments tab: a talk, answering it, an answer's detail, like and delete. */
@RunWith(RobolectricTestRunner::class)
class TalksTest : ScreensTest() {

    /**
     * The id's nanosecond suffix keeps each talk distinct from those that earlier tests left in
     * the shared server state.
     */
    private fun talk(question: String) = Talk("t${System.nanoTime()}", question, "Say it", emptyList(), 0L)
        .also { Backend.server.state.talks.add(it) }

    /**
     * The "tab" extra opens the main screen on the moments tab, where the talks list lives.
     */
    private fun main() = open(Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("tab", MainActivity.MOMENTS)))

    /**
     * single() fails the test unless there is exactly one moments fragment and exactly one talks
     * fragment inside it.
     */
    private fun MainActivity.talksList() = supportFragmentManager.fragments.filterIsInstance<MomentsStoryFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<TalksFragment>().single().recyclerView

    /**
     * Only rows currently attached count; first() throws if none shows [text] as a whole text.
     */
    private fun RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(text) }

    /**
     * The answers fragments are taken by their order in the fragment manager; the test treats
     * index 1 as its newest answers list.
     */
    private fun SugarTalkActivity.answers(tab: Int) =
        supportFragmentManager.fragments.filterIsInstance<TalkAnswersFragment>()[tab].recyclerView

    @Test
    fun aTalkIsAnsweredOnceThenItsAnswerIsLikedAndDeleted() {
        val ann = Backend.newUser(name = "Ann").apply { set("is_certified", "2") }
        signIn(ann)
        val talk = talk("Where would you travel?")
        val main = main()
        main.talksList().row(talk.question).performClick()
        val sugarTalk = next(main, SugarTalkActivity::class.java)
        assertTrue(sugarTalk.shows("Where would you travel?"))

        sugarTalk.click(R.id.answer)
        val submit = next(sugarTalk, SubmitAnswerActivity::class.java)
        // An empty answer is refused before any request.
        submit.click(R.id.post)
        assertTrue(submit.shows(app.getString(R.string.please_fill_in_blank)))
        // 27 characters repeated 12 times make 324, and trim() drops the final space, leaving 323,
        // above the 300-character minimum the other test names.
        val text = "Somewhere warm by the sea. ".repeat(12).trim()
        submit.type(R.id.ac_post_moment_edit, text)
        val coins = ann.coins
        submit.click(R.id.post)
        assertTrue(submit.isFinishing)
        assertEquals(text, Backend.server.state.answers.single { it.talkId == talk.id }.content)
        // The answer button is hidden once this user has answered.
        assertEquals(View.GONE, sugarTalk.findViewById<View>(R.id.answer).visibility)
        assertEquals(coins + 10, ann.coins)
        // The reward screen tells what the answer earned.
        val reward = next(submit, AnswerRewardActivity::class.java)
        assertTrue(reward.shows(app.getString(R.string.get_10, "10")))
        reward.click(R.id.close)
        assertTrue(reward.isFinishing)

        val newest = sugarTalk.answers(1)
        newest.row(text).findViewById<View>(R.id.likeLayout).performClick()
        Backend.idle()
        assertEquals(1, Backend.server.state.answerLikes.count { it.first == ann.id })
        assertTrue(newest.row(text).texts().contains("1"))

        // The detail screen is started by the talk screen, so next() reads it from sugarTalk.
        newest.row(text).performClick()
        val detail = next(sugarTalk, AnswerDetailActivity::class.java)
        assertTrue(detail.shows(talk.question))
        // For the user's own answer this button leads to a confirm that deletes it, as the server
        // state below shows.
        detail.click(R.id.report)
        confirm()
        assertTrue(detail.isFinishing)
        assertTrue(Backend.server.state.answers.none { it.talkId == talk.id })
        assertFalse(newest.texts().contains(text))
    }

    @Test
    fun theRewardRowOpensTheRulesAndAShortOrSecondAnswerEarnsNothing() {
        val bea = Backend.newUser(type = "b", name = "Bea").apply { set("is_certified", "2") }
        signIn(bea)
        val talk = talk("What do you cook best?")
        val main = main()
        // The reward rule is one of the list's rows; its rewardRule view is the part that opens
        // the rules.
        main.talksList().row(app.getString(R.string.reward_rule)).findViewById<View>(R.id.rewardRule).performClick()
        assertTrue(next(main, RewardRuleActivity::class.java).shows(app.getString(R.string.reward_rule_content, "10")))

        val submit = open(Robolectric.buildActivity(SubmitAnswerActivity::class.java, Intent(app, SubmitAnswerActivity::class.java).putExtra("data", talk.id)))
        // Under 300 characters nothing is sent.
        submit.type(R.id.ac_post_moment_edit, "Pasta")
        submit.click(R.id.post)
        assertTrue(Backend.server.state.answers.none { it.talkId == talk.id })
        // An answer by Bea already on the talk makes the next post her second.
        Backend.server.state.answers.add(server.Answer("a${System.nanoTime()}", talk.id, bea.id, "Soup", false, 0L))
        val coins = bea.coins
        // 27 characters times 12 is 324, past the length check, so this post is sent.
        submit.type(R.id.ac_post_moment_edit, "Pasta with fresh tomatoes. ".repeat(12))
        submit.click(R.id.post)
        // One answer a talk: the server refuses a second, which earns no coins and keeps the screen open.
        assertEquals(coins, bea.coins)
        assertFalse(submit.isFinishing)
        assertTrue(submit.shows(app.getString(R.string.submit_answer_failed)))
    }
}
