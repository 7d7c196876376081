/*
 * Shows a confirmation dialog on click. Only the positive button sends a delete request for the
 * paired question's id. The response goes to QuestionDeleteConsumer with the same activity and
 * pair.
 */
package com.ixbeno.ui.me

import android.view.View
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.sudy.cougar.R
import com.ixbeno.content.request.DeleteSelfQuestion
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.utils.ex.loading

class DeleteQuestionListener(
        private val activity: EditProfileActivity,
        private val pair: Pair<SelfQuestion, View>
) : View.OnClickListener {
    override fun onClick(v: View) {

        MaterialDialog(activity).apply {
            message(R.string.sure_to_delete_question)
            positiveButton(R.string.replace) {
                // Wraps the single id in a list and adds the subscription to the activity's
                // disposables.
                DeleteSelfQuestion(listOf(pair.first.question_id))
                        .request(true)
                        .loading()
                        .subscribe(QuestionDeleteConsumer(activity, pair))
                        .addTo(activity.disposables)
            }
            negativeButton(R.string.cancel)
        }.show()
    }
}
