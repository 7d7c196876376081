/*
 * Shows one answer to a talk question, built from a parcelable ItemAnswerModel and three string
 * extras that start() packs under fixed keys. initView reads the model once, stores it in an
 * observable property that redraws the like button on each new copy, then binds the avatar, texts
 * and click handlers. Like and delete requests report success by posting LikeAnswerSuccess or
 * DeleteAnswerSuccess events, and their subscriptions are added to disposables. The bottom action
 * deletes or reports depending on whether the answer's userId matches the current user from
 * UserService.
 */
package com.ixbeno.ui.talks

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.request.DeleteAnswer
import com.ixbeno.content.request.LikeAnswer
import com.ixbeno.items.talks.ItemAnswerModel
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.utils.DeleteAnswerSuccess
import com.ixbeno.utils.LikeAnswerSuccess
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.loading
import kotlin.properties.Delegates
import org.jetbrains.anko.internals.AnkoInternals

class AnswerDetailActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_answer_detail

    private val talkTitle by lazy { intent.getStringExtra("data1") }
    private val answerNumber by lazy { intent.getStringExtra("data2") }
    /**
     * Falls back to an empty string when the extra is missing; the value is only passed on in
     * DeleteAnswerSuccess.
     */
    private val talkId by lazy { intent.getStringExtra("data3") ?: "" }

    // Keeps the like button in sync with the current answer state
    private var itemAnswerModel by Delegates.observable<ItemAnswerModel?>(null) { property, oldValue, newValue ->
        if (newValue != null) {
            // Runs on every non-null assignment, including the first one in initView, producing
            // text such as the upvote label, a space, then "5"; assigning null leaves the views as
            // they were.
            findViewById<TextView>(ViewIds.like).text = R.string.upvote.string + " " + newValue.likeCount
            findViewById<TextView>(ViewIds.like).isSelected = newValue.isLike
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Toolbar>(ViewIds.toolBar).setNavigationOnClickListener { onBackPressed() }

        // The !! throws if the "data" extra is absent, which start() never allows.
        val data: ItemAnswerModel = this.intent.getParcelableExtra("data")!!

        // Must be set before the like handler and the ownership check below read itemAnswerModel.
        this.itemAnswerModel = data
        findViewById<TextView>(ViewIds.talkQuestion).text = talkTitle
        findViewById<TextView>(ViewIds.answerCount).text = answerNumber
        GlideBuilder(findViewById<ImageView>(ViewIds.avatar), data.avatar).run {
            placeholder(R.mipmap.ic_default_photo_circle)
            circleCrop()
            load()
        }
        findViewById<ImageView>(ViewIds.avatar).setOnClickListener {
            // Own answers always open the profile; anonymous answers by others do nothing, and
            // type-anonymous ones show a toast picked by UserService.isTypeD() instead.
            if (UserService.getUser()?.user_id == data.userId) {
                UserProfileActivity.start(this, data.userId)
            } else if (!data.isAnonymous) {
                if (data.isAnonymousForType) {
                    if (UserService.isTypeD())
                        ShowFailedToast(R.string.daddy_cannot_see_me.string).post()
                    else
                        ShowFailedToast(R.string.baby_cannot_see_me.string).post()
                } else {
                    UserProfileActivity.start(this, data.userId)
                }
            }
        }
        findViewById<TextView>(ViewIds.username).text = data.username
        findViewById<TextView>(ViewIds.baseInfo).text = data.baseInfo
        findViewById<TextView>(ViewIds.baseInfo).visibility =
            if (data.isAnonymous || data.isAnonymousForType) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.content).text = data.answer

        findViewById<TextView>(ViewIds.like).setOnClickListener {
            itemAnswerModel?.run {
                // The action follows the current state: an unliked answer sends "answer_like", a
                // liked one "answer_dislike".
                LikeAnswer(answerId, if (!isLike) "answer_like" else "answer_dislike")
                        .request(true)
                        .loading()
                        .subscribe {
                            // Inside run, isLike and likeCount belong to the model captured at
                            // click time, so a liked answer with "3" becomes "2" and unliked; the
                            // decrement is clamped at 0. Reassigning triggers the observer.
                            this@AnswerDetailActivity.itemAnswerModel = copy(
                                likeCount = if (!isLike) likeCount.toInt().inc().toString() else likeCount.toInt().dec().coerceAtLeast(0).toString(),
                                isLike = !isLike
                            )
                            // !isLike is the new state, because the captured model still holds the
                            // old value.
                            LikeAnswerSuccess(answerId, !isLike).post()
                        }.addTo(disposables)
            }
        }
        // Own answers can be deleted, answers of others can be reported
        if (itemAnswerModel?.userId == UserService.getUser()?.user_id) {
            findViewById<TextView>(ViewIds.report).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    R.mipmap.ic_moment_delete.drawable,
                    null,
                    null
            )
            findViewById<TextView>(ViewIds.report).text = R.string.delete.string
            findViewById<TextView>(ViewIds.report).setOnClickListener {
                // Deletion happens only from the positive button; cancel just dismisses the
                // dialog.
                MaterialDialog(this).message(R.string.sure_to_delete).positiveButton(R.string.delete) {
                    DeleteAnswer(itemAnswerModel!!.answerId)
                            .request(true)
                            .subscribe({
                                // Only a success of "1" posts the event and closes the screen; any
                                // other value leaves it open without feedback.
                                if (it.success == "1") {
                                    DeleteAnswerSuccess(itemAnswerModel!!.answerId, talkId).post()
                                    finish()
                                }
                            }).addTo(disposables)
                }.negativeButton(R.string.cancel).show()
            }
        } else {
            findViewById<TextView>(ViewIds.report).setOnClickListener {
                // Uses the intent model rather than itemAnswerModel; the IDs match because likes
                // only change likeCount and isLike.
                ReportActivity.start(this, "answer", data.userId, answerId = data.answerId)
            }
        }
    }

    companion object {
        /**
         * The pair keys must match the lazy reads of "data1" to "data3" and
         * getParcelableExtra("data").
         */
        fun start(context: Context, itemAnswerModel: ItemAnswerModel, talkTitle: String, answerCount: String, talkId: String) {
            AnkoInternals.internalStartActivity(
                context,
                AnswerDetailActivity::class.java,
                arrayOf("data" to itemAnswerModel, "data1" to talkTitle, "data2" to answerCount, "data3" to talkId)
            )
        }
    }
}
