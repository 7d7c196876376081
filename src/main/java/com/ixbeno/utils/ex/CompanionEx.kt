package com.ixbeno.utils.ex

import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable

/** Clicks on a companion row; the row's holder disposes the subscription. */
fun View.companionClicks(): Observable<Unit> = clicks()
