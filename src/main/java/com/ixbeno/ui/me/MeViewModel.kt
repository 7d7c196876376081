/*
 * Turns Init and VisibleAction events into one Reload mutation, and reduce then fills the tab's
 * state from UserService and the app parameters on each reload. Every other event yields an empty
 * stream, so the state changes only at those two moments. reduce writes into the model it is given
 * and returns that same object instead of a copy.
 */
package com.ixbeno.ui.me

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.parameters
import com.ixbeno.utils.Init
import com.ixbeno.utils.VisibleAction
import com.ixbeno.utils.enums.VerifyType
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import io.reactivex.Observable

/** What the Me tab shows of the signed-in user; companionType is the user's companion_status. */
class MeState(
    var avatarOf: String = "",
    var name: String = "",
    var completed: String = "0",
    var premium: Boolean = false,
    var verify: Boolean = false,
    var verifyType: VerifyType = VerifyType.NONE,
    var redCircle: Boolean = false,
    var pending: Boolean = false,
    var verifyText: String = "",
    var baby: Boolean = false,
    var companionClose: Boolean = false,
    var companionType: String = ""
) : IModel

/** Reads the signed-in user again when the tab is set up (Init) or shown again (VisibleAction). */
class MeViewModel : AFViewModel<MeState>() {

    override val initModel = MeState()

    private object Reload : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is Init || event is VisibleAction) Observable.just(Reload) else Observable.empty()

    override fun reduce(model: MeState, mutation: IMutation): MeState {
        // The user is read before the mutation is checked; with no signed-in user the old state is
        // kept unchanged.
        val user = UserService.getUser()
        if (mutation != Reload || user == null) return model
        model.avatarOf = user.avatar
        model.name = user.realname
        // No state, or no completion value, shows as "0".
        model.completed = UserService.getState()?.profile_degree_of_completion ?: "0"
        model.premium = user.isVip()
        model.verify = UserService.isVerified()
        // A verified user counts as income-verified just for the daddy_income type; any other type
        // counts as beauty.
        model.verifyType = when {
            !model.verify -> VerifyType.NONE
            user.verify_type == "daddy_income" -> VerifyType.INCOME
            else -> VerifyType.BEAUTY
        }
        model.redCircle = user.is_certified_email == "1"
        // "1" is taken as a profile edit waiting for review ("2" passed, "3" voted out).
        model.pending = user.is_certified == "1"
        // This is the beauty verification string whatever verifyType turned out to be.
        model.verifyText = R.string.beauty_verification.string
        // Anyone who is not a daddy is treated as a baby.
        model.baby = !user.isDaddy()
        model.companionClose = parameters.companion_is_close == "1"
        model.companionType = user.companion_status
        return model
    }
}
