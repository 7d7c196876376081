package com.ixbeno

import java.text.SimpleDateFormat
import java.util.Locale

/** Dates as the Chinese-language screens write them (year-month-day). */
fun getDateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
