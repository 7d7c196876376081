package com.ixbeno.utils

import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.IEvent

/** Register with the typed email and password. */
data class SubmitRegisterEvent(val context: AppCompatActivity) : IEvent
