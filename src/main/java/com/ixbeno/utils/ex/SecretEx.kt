package com.ixbeno.utils.ex

import com.sudy.cougar.R

/** An income the user keeps to themselves: none chosen, or the last choice ("Prefer not to say"). */
fun String.isSecret(): Boolean = isEmpty() || this == appContext().resources.getStringArray(R.array.income_arr).last()
