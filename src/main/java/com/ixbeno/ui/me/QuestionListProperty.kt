/*
 * Redraws the edit-profile question section whenever the delegated question list is reassigned.
 * All three question slots are hidden first, then one slot is revealed and filled per list entry,
 * in list order. The new list is then copied into the activity's userDetail, and a
 * UserUpdatedEvent for the stored user is posted.
 */
package com.ixbeno.ui.me

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.stringArray
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.utils.UserUpdatedEvent
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// captured: value held by the delegate alongside its initial value; not read here
class QuestionListProperty(private val captured: Any?, initialValue : List<SelfQuestion>, private val activity: EditProfileActivity) : ObservableProperty<List<SelfQuestion>>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: List<SelfQuestion>, newValue: List<SelfQuestion>) {
        val list = newValue
        val views =
            listOf<View>(
                activity.findViewById<View>(ViewIds.question1),
                activity.findViewById<View>(ViewIds.question2),
                activity.findViewById<View>(ViewIds.question3)
            )
        for (view in views){
            view.visibility = View.GONE
        }
        val addQuestionLayout = activity.findViewById<ConstraintLayout>(ViewIds.addQuestionLayout)
        // The add-question row stays available only below three entries; for example, two
        // questions leave it visible and three hide it.
        addQuestionLayout.visibility = if (list.size < 3) View.VISIBLE else View.GONE
        // zip stops at the shorter side, so entries past the third have no slot and are not drawn.
        list.zip(views).forEach {
            it.second.visibility = View.VISIBLE
            it.second.findViewById<TextView>(ViewIds.question).text =
                R.array.questions_arr.stringArray[it.first.question_id.toInt()]
            it.second.findViewById<TextView>(ViewIds.answer).text = it.first.answer
            val delete = it.second.findViewById<ImageView>(ViewIds.delete)
            // The listener receives the whole pair, so it has both the question and the slot view
            // it sits in.
            delete.setOnClickListener(DeleteQuestionListener(activity, it))
        }
        activity.userDetail = activity.userDetail.copy(self_questions = list)
        // The `!!` throws if UserService holds no user at this point.
        UserUpdatedEvent(UserService.getUser()!!).post()
    }
}
