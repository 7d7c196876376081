package com.ixbeno.utils.ex

import android.app.DatePickerDialog
import android.content.Context
import com.ixbeno.ui.vip.PremiumActivity
import com.ixbeno.ui.vip.VipActivity
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import io.reactivex.Observable
import org.jetbrains.anko.startActivity
import java.util.Calendar

/** The ways into premium: the purchase sheet (VipActivity) and the list of privileges (PremiumActivity). */
object PremiumDialogs {

    /**
     * Opens the purchase sheet. [route] names where the purchase starts; [showAll] adds the last
     * page, which links to every privilege; [type] picks the analytics event of a plan tap (0
     * sign-up, 1 no visitors, any other none).
     */
    fun showPremiumDialog(context: Context, showAll: Boolean = false, route: PayRoute? = null, type: Int = -1) {
        route?.let { PayRouteManager.setRoute(it) }
        context.startActivity<VipActivity>("data" to type, "data1" to showAll)
    }

    /** Opens the list of every premium privilege. */
    fun showDialog(context: Context) = context.startActivity<PremiumActivity>()

    /** Asks for a day between [min] and [max], starting on [calendar]; emits it in ms, or nothing when cancelled. */
    fun showDateDialog(context: Context, min: Calendar, max: Calendar, calendar: Calendar): Observable<Long> = Observable.create { emitter ->
        DatePickerDialog(context, { _, year, month, day ->
            emitter.onNext((calendar.clone() as Calendar).apply { set(year, month, day) }.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            datePicker.minDate = min.timeInMillis
            datePicker.maxDate = max.timeInMillis
            setOnDismissListener { emitter.onComplete() }
            show()
        }
    }
}
