/*
 * Lists the string-array choices of one ItemsType and saves the pick on a tap. The stored profile
 * is used when present; otherwise it is fetched for the current user. An UpdateInfo built from it,
 * with the chosen field set, is then sent. On success the local copies are updated before finish()
 * is called. The contact type skips saving entirely.
 */
package com.ixbeno.ui.tapit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.addTo
import com.ixbeno.UserService
import com.ixbeno.content.request.UpdateInfo
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.ui.contact.SelectContactActivity
import com.ixbeno.utils.ex.loading
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity

/**
 * The choices of one profile question ([type]). A choice is saved to the profile, then [finish]
 * lets the cards go on; a contact type opens the contact screen instead.
 */
class ItemsAdapter(
    private val type: ItemsType,
    private val disposables: CompositeDisposable,
    private val finish: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once at construction from the type's array resource; the array order is the display
     * order.
     */
    private val choices = ResourceUtils.getStringArray(type.choices)

    override fun getItemCount() = choices.size

    /**
     * simple_list_item_1 has a TextView as its root, which onBindViewHolder relies on when it
     * casts itemView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val choice = choices[position]
        (holder.itemView as TextView).text = choice
        holder.itemView.setOnClickListener { pick(it, choice) }
    }

    private fun pick(view: View, choice: String) {
        if (type == ItemsType.CONTACT) {
            view.context.startActivity<SelectContactActivity>()
            // finish() runs right after the contact screen is started, with nothing saved.
            finish()
            return
        }
        // The profile is saved whole, so it is fetched first when it is not known yet.
        (UserService.getProfile()?.let { Observable.just(it) }
            ?: UserProfileRequest(UserService.getUser()?.user_id ?: "").requestList().map { it.first() })
            .flatMap { (profile, detail) ->
                val saved = UpdateInfo(profile, detail)
                // LOOKING and CONTACT both fall to else, but CONTACT has already returned above,
                // so else only ever sets looking_for.
                when (type) {
                    ItemsType.INCOME -> saved.copy(net_assets = choice)
                    ItemsType.EDUCATION -> saved.copy(education = choice)
                    else -> saved.copy(looking_for = choice)
                }.request().map { profile to detail }
            }.loading().catchError().subscribe { (profile, detail) ->
                when (type) {
                    // Income and education are written into both the profile and UserService's
                    // user; looking_for is set only on the detail.
                    ItemsType.INCOME -> { profile.net_assets = choice; UserService.changeUserWith { it.net_assets = choice } }
                    ItemsType.EDUCATION -> { profile.education = choice; UserService.changeUserWith { it.education = choice } }
                    else -> detail.looking_for = choice
                }
                // finish() is reached only after the save request has emitted, so the cards do not
                // move on before the save.
                finish()
            }.addTo(disposables)
    }
}
