package com.ixbeno.utils

import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.IEvent

/** A touch action (MotionEvent.ACTION_*) on the record button. */
data class SetMotionEventContext(val action: Int, val context: AppCompatActivity) : IEvent
