package com.ixbeno.utils

import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.IEvent

/** The last registration page is done: go on from context. */
data class NextActivityEvent(val context: AppCompatActivity) : IEvent
