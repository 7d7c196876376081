/*
 * Lets the user pick a start hour and an end hour on two number pickers and toggle a stop-service
 * switch, then reports the choice through events. The incoming extras are converted with
 * getAdjustedHour for the given or default time zone. The end picker's range is rebuilt from the
 * start value so the end always falls 1 to 24 hours after it, and may run into the next day. Save
 * posts TimeSlotEvent, and StopServiceEvent only if the switch was touched, then closes the
 * screen; start() supplies the extras.
 */
package com.ixbeno.ui.companion

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.TimeSlotEvent
import com.ixbeno.utils.getAdjustedHour
import com.ixbeno.utils.ex.timeZone

import kotlinx.android.synthetic.main.activity_set_available_time.*
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class SetAvailableTimeActivity : EmptyActivity() {
    // Hours past 24 are shown as next-day times
    private val timeLabels = (1..48).map {
        (if (it > 24) "${R.string.next_day.string} " else "") + "0${if (it > 24) it - 24 else it}".takeLast(2) + ":00"
    }

    override val layoutId: Int = R.layout.activity_set_available_time

    override var pageTitle: String? = R.string.set_available_time.string

    override fun initView(savedInstanceState: Bundle?) {
        val zone = intent.getStringExtra("data2") ?: timeZone
        var startTimeI = getAdjustedHour(intent.getIntExtra("data", -1), zone)
        var endTimeI = getAdjustedHour(intent.getIntExtra("data1", -1), zone)
        var stop = intent.getBooleanExtra("data3", true)
        var changedStop = false
        // Save starts disabled when the adjusted hours match those derived from the extras, so it
        // only lights up after a change.
        if (startTimeI == getAdjustedHour(intent.getIntExtra("data", -1), zone) && endTimeI == getAdjustedHour(intent.getIntExtra("data1", -1), zone))
            save.isEnabled = false
        // No time set yet: fall back to 10:00 - 20:00
        if (startTimeI == getAdjustedHour(-1, zone))
            startTimeI = 10
        if (endTimeI == getAdjustedHour(-1, zone))
            endTimeI = 20
        var starttime = startTimeI
        var endtime = endTimeI

        starttime.let { st ->
            startTime.wrapSelectorWheel = false
            endTime.wrapSelectorWheel = false
            // Start values run 1..24 and use the first 24 labels, so value n shows "0n:00" padded
            // to two digits.
            startTime.displayedValues = timeLabels.take(24).toTypedArray()
            startTime.minValue = 1
            startTime.maxValue = 24
            startTime.value = st

            // A missing start or end extra means the defaults 10 and 20 are unsaved, so saving
            // them is allowed at once.
            if (intent.getIntExtra("data", -1) == -1 || intent.getIntExtra("data1", -1) == -1)
                save.isEnabled = true
            // End values are relative to start; with st = 10 the range is 11..34, and 25 displays
            // as the next-day label plus 01:00.
            endTime.displayedValues = (st + 1..st + 25).map {
                (if (it > 24) "${R.string.next_day.string} " else "") + "0${if (it > 24) it - 24 else it}".takeLast(2) + ":00"
            }.toTypedArray()
            endTime.minValue = st + 1
            endTime.maxValue = st + 24
            endTime.value = endtime
            // The picker clamps the value to its range, so reading it back keeps endtime equal to
            // what is shown.
            endtime = endTime.value
            startTime.valueChanges().onEach { st ->
                starttime = st
                endTime.displayedValues = (st + 1..st + 25).map {
                    (if (it > 24) "${R.string.next_day.string} " else "") + "0${if (it > 24) it - 24 else it}".takeLast(2) + ":00"
                }.toTypedArray()
                endTime.minValue = st + 1
                endTime.maxValue = st + 24
                // When a new start reaches or passes the end, the end is pushed to one hour after
                // the start.
                if (endTime.value <= st)
                    endTime.value = st + 1
                endtime = endTime.value
                save.isEnabled = true
            }.launchIn(lifecycleScope)
            endTime.valueChanges().onEach {
                endtime = it
                save.isEnabled = true
            }.launchIn(lifecycleScope)
        }
        val companionStatus = UserService.getUser()?.companion_status
        // The switch is offered only for companion_status "2", "5" or "6".
        if (companionStatus == "2" || companionStatus == "5" || companionStatus == "6") {
            stopService.visibility = View.VISIBLE
        } else {
            stopService.visibility = View.GONE
        }
        stopService.isChecked = stop
        stopService.checkedChanges().onEach {
            stop = it
            save.isEnabled = true
            changedStop = true
        }.launchIn(lifecycleScope)
        save.setOnClickListener {
            if (starttime != -1 && endtime != -1) {
                TimeSlotEvent(starttime, endtime).post()
                // Changing the switch is what sends the stop flag, and an untouched switch sends
                // nothing.
                if (changedStop)
                    StopServiceEvent(stop).post()
                finish()
            }
        }
    }

    companion object {
        /**
         * Keys data through data3 carry start, end, zone and stop in that order.
         */
        fun start(context: Context, startTime: Int, endTime: Int, timeZone: String, stopService: Boolean) {
            context.startActivity<SetAvailableTimeActivity>("data" to startTime, "data1" to endTime, "data2" to timeZone, "data3" to stopService)
        }
    }

}
