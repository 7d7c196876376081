package com.ixbeno.utils

import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.IEvent

/** Open the email login window over context. */
data class LoginClickEvent(val context: AppCompatActivity) : IEvent
