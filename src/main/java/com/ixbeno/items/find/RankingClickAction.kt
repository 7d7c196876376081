/*
 * Opens the profile screen for a ranking row, passing the model's remark as read when invoked.
 */
package com.ixbeno.items.find

import android.view.View
import com.ixbeno.ui.common.UserProfileActivity

internal class RankingClickAction(private val view: View, private val viewModel: RankingUserViewModel) : Function0<Unit> {
    override fun invoke() {
        UserProfileActivity.start(view.context, viewModel.currentModel().remark)
    }
}
