/*
 * Shows an AlertDialog describing one Sugar item, with translated subject and summary, a
 * background image and the number it equals to. The companion finds the item by id, from cache or
 * network, and shows the dialog once it is found.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.adgvcxz.addTo
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.response.Sugar
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.utils.Translator
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable
import kotlinx.android.synthetic.main.dl_sugar_info.view.*

class SugarInfoDialog(context: Context, sugar: Sugar) {

    private val dialog = AlertDialog.Builder(context)
        .setView(
            View.inflate(context, R.layout.dl_sugar_info, null).apply {
                title.text = Translator.translateSubject(sugar.sugar_subject)

                GlideBuilder(bg, sugar.sugar_summary_bg).load()

                description.text = Translator.translateSummary(sugar.sugar_summary)
                // The count string is compared with "1" to choose the singular or plural template,
                // and both templates get the same count, so "1" gives the singular text and "3"
                // the plural.
                number.text =
                    if (sugar.equal_to_datum_num == "1") R.string.equals_to_number_sugar.string.format(
                        sugar.equal_to_datum_num
                    ) else R.string.equals_to_number_sugars.string.format(sugar.equal_to_datum_num)
            }
        ).create()

    fun show() {
        dialog.show()
        // Runs after show() so the window and its decor view exist; with 12 px of padding on each
        // side, the width becomes 300.dp plus 24 px.
        dialog.window!!.decorView.run {
            val pt = paddingTop
            val pb = paddingBottom
            val pl = paddingLeft
            val pr = paddingRight

            // fixed content size plus the window's own padding
            val w = pl + pr + 300.dp.toInt()
            val h = pt + pb + 430.dp.toInt()

            dialog.window?.apply {
                setLayout(w, h)
            }
        }
    }

    companion object {
        fun showSugarInfo(context: Context, id: String) {
            // A cached list is used when it holds the id; otherwise the list is fetched with a
            // loading indicator, and if the id is still absent the stream ends empty and no dialog
            // appears.
            val bin = (SugarRequest.readListFromCache().firstOrNull { it.sugar_id == id }
                ?.just()
                ?: SugarRequest.requestList().loading().flatMap {
                    val value = it.firstOrNull { it.sugar_id == id }
                    value?.just() ?: Observable.empty<Sugar>()
                })
                .subscribe { SugarInfoDialog(context, it).show() }
            // The subscription is added to UserService.disposables, so its disposal follows that
            // collection.
            bin.run {
                addTo(UserService.disposables)
            }
        }
    }
}
