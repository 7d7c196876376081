package com.ixbeno.utils.ex

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import com.ixbeno.ui.vip.VipActivity
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import io.reactivex.Observable
import org.jetbrains.anko.startActivity
import java.util.Calendar

/**
 * Opens the premium offer. [route] names the offer that led here; [showAll] adds the page of all
 * privileges; [type] tells the offer which analytics event its purchase logs (0 sign-up, 1
 * upgrade, other none).
 */
fun Activity.showPremiumDialog(showAll: Boolean = false, route: PayRoute? = null, type: Int = 1) {
    route?.let { PayRouteManager.setRoute(it) }
    startActivity<VipActivity>("data" to type, "data1" to showAll)
}

/** A date picker limited to [min]..[max], starting at [current]; emits the picked day's time in ms. */
fun Context.showDateDialog(min: Calendar, max: Calendar, current: Calendar): Observable<Long> = Observable.create { emitter ->
    val dialog = DatePickerDialog(this, { _, year, month, day ->
        emitter.onNext(Calendar.getInstance().apply { set(year, month, day) }.timeInMillis)
        emitter.onComplete()
    }, current[Calendar.YEAR], current[Calendar.MONTH], current[Calendar.DAY_OF_MONTH])
    dialog.datePicker.minDate = min.timeInMillis
    dialog.datePicker.maxDate = max.timeInMillis
    dialog.setOnCancelListener { emitter.onComplete() }
    dialog.show()
}
